package com.dalratia.app.pipeline.speech

import audio.WavFile
import com.dalratia.app.pipeline.TranscriptionResult
import logging.Logger2

/**
 * Assembles a `TranscriptionResult` from a list of `RecognitionResult` segments, taking the
 * segments around the file's creation time and widening them until the transcript holds at
 * least `MAX_WORD_COUNT` words or covers the whole list.
 */
open class TranscriptAssembler {

    companion object {
        /** Number of words desired in the final transcript. */
        const val MAX_WORD_COUNT = 250
    }

    fun buildTranscriptionResult(
        audioFile: WavFile,
        list: List<RecognitionResult>
    ): TranscriptionResult =
        TranscriptionResult().apply {
            setFilePath(audioFile.filePath)
            setStartTime(audioFile.startRecordingMs)
            setCreationTime(audioFile.creationTimeMs)
            setEndTime(audioFile.creationTimeMs)
            setConfidence(1.0f)
            setText(pickMostRelevantSegments(audioFile, list))
        }

    /**
     * Selects the most relevant segments from the provided list of RecognitionResult items
     * by expanding a window outward from the segments around the file's creation time,
     * until the word count reaches or exceeds the target or the whole list is covered.
     *
     * @param list The original list of recognition results.
     * @return A concatenated string of the chosen segments.
     */
    fun pickMostRelevantSegments(
        audioFile: WavFile,
        list: List<RecognitionResult>
    ): String {
        Logger2.debug("pickMostRelevantResults startRecordingTime ${audioFile.startRecordingMs}")
        Logger2.debug("pickMostRelevantResults creationTime ${audioFile.creationTimeMs}")
        // Difference of the two stamps in seconds, e.g. 3500 apart gives 3.5; segment start and
        // end are compared against it.
        val creationTimeOffset = (audioFile.creationTimeMs - audioFile.startRecordingMs) / 1000.0
        Logger2.debug("pickMostRelevantResults creationTimeOffset ${creationTimeOffset}")

        // Narrow the window to the segments around the creation time offset.
        var leftIndex = 0
        // Stops at the first segment ending at or after the offset; reaches list.size if every
        // segment ends before it.
        while (leftIndex < list.size && list[leftIndex].end < creationTimeOffset) {
            leftIndex++
        }
        var rightIndex = list.size - 1
        // Stops at the last segment starting at or before the offset, but never below 0; an empty
        // list leaves it at -1.
        while (rightIndex > 0 && list[rightIndex].start > creationTimeOffset) {
            rightIndex--
        }

        // Count the words already in the selected segments.
        var currentWordCount = 0
        // When the offset falls in a gap, leftIndex is rightIndex + 1 and this range is empty, so
        // counting starts at 0.
        for (i in leftIndex..rightIndex) {
            currentWordCount += list[i].words?.size ?: 0
        }

        // Each pass adds one segment on each side that still has room, so the total can overshoot,
        // e.g. 240 plus 8 and 7 gives 255.
        while (currentWordCount < MAX_WORD_COUNT) {
            if (leftIndex > 0) {
                leftIndex--
                currentWordCount += list[leftIndex].words?.size ?: 0
            }
            if (rightIndex < list.size - 1) {
                rightIndex++
                currentWordCount += list[rightIndex].words?.size ?: 0
            }

            // Without this, a list holding fewer than MAX_WORD_COUNT words in total would loop
            // forever; an empty list stops here at once.
            if (leftIndex == 0 && rightIndex == list.size - 1) {
                break
            }
        }

        return joinSegmentTexts(list, leftIndex, rightIndex)
    }

    /**
     * Joins the text of segments from startIndex to endIndex from the provided list.
     *
     * @param list The list of recognition results.
     * @param startIndex The starting index (inclusive).
     * @param endIndex The ending index (inclusive).
     * @return The concatenated segment text.
     */
    fun joinSegmentTexts(
        list: List<RecognitionResult>,
        startIndex: Int,
        endIndex: Int
    ): String {
        val sb = StringBuilder()
        for (i in startIndex..endIndex) {
            // One space between segments and none before the first; an empty range returns an
            // empty string.
            if (sb.isNotEmpty()) {
                sb.append(" ")
            }
            sb.append(list[i].text)
        }
        return sb.toString()
    }
}
