/*
 * Mutable holder for one recording's transcript. The file processor fills it,
 * SpeechPipelineFileProcessor.Result carries it with the summary, and VoiceNoteSession copies its
 * text into the note. Unset times read as 0 and unset strings as null.
 */
package com.dalratia.app.pipeline;

/** The transcript of one recording: its text, the file, its times (epoch ms) and the confidence. */
public class TranscriptionResult {
    private String filePath;
    private long startTime;
    private long creationTime;
    private long endTime;
    private float confidence;
    /**
     * getText and transcript both return this field, and the summary is made from it.
     */
    private String text;

    public String getFilePath() { return filePath; }
    public void setFilePath(String filePath) { this.filePath = filePath; }
    public long getStartTime() { return startTime; }
    public void setStartTime(long startTime) { this.startTime = startTime; }
    public long getCreationTime() { return creationTime; }
    public void setCreationTime(long creationTime) { this.creationTime = creationTime; }
    public long getEndTime() { return endTime; }
    public void setEndTime(long endTime) { this.endTime = endTime; }
    public float getConfidence() { return confidence; }
    public void setConfidence(float confidence) { this.confidence = confidence; }
    public String getText() { return text; }
    public void setText(String text) { this.text = text; }

    /** The transcript text. */
    public String transcript() { return text; }
}
