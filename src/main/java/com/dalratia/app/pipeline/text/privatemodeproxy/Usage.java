/*
 * Immutable value holding three token counts that Gson reads from snake_case JSON keys. It also
 * provides value-class helpers: positional accessors, copy, a copy with a per-field mask, and
 * equals, hashCode and toString that cover all three counts.
 */
package com.dalratia.app.pipeline.text.privatemodeproxy;

public final class Usage {
    /**
     * Gson matches this field to the JSON key "completion_tokens" rather than to the Java field
     * name; the other two fields are mapped the same way.
     */
    @com.google.gson.annotations.SerializedName("completion_tokens")
    public final int completionTokens;
    @com.google.gson.annotations.SerializedName("prompt_tokens")
    public final int promptTokens;
    @com.google.gson.annotations.SerializedName("total_tokens")
    public final int totalTokens;

    /**
     * The parameter order is prompt, completion, total, which differs from the field declaration
     * order; copy and copyWithDefaults rely on this order.
     */
    public Usage(int promptTokens, int completionTokens, int totalTokens) {
        this.promptTokens = promptTokens;
        this.completionTokens = completionTokens;
        this.totalTokens = totalTokens;
    }

    /**
     * Each set bit in mask takes that count from usage instead of from the argument: bit 1 is
     * prompt, bit 2 completion, bit 4 total. For example, mask 5 with usage (10, 20, 30) and
     * arguments (1, 2, 3) yields Usage(10, 2, 30). marker is never read.
     */
    public static Usage copyWithDefaults(Usage usage, int promptTokens, int completionTokens, int totalTokens, int mask, Object marker) {
        if ((mask & 1) != 0) {
            promptTokens = usage.promptTokens;
        }
        if ((mask & 2) != 0) {
            completionTokens = usage.completionTokens;
        }
        if ((mask & 4) != 0) {
            totalTokens = usage.totalTokens;
        }
        return usage.copy(promptTokens, completionTokens, totalTokens);
    }

    public final int component1() {
        return this.promptTokens;
    }

    public final int component2() {
        return this.completionTokens;
    }

    public final int component3() {
        return this.totalTokens;
    }

    @org.jetbrains.annotations.NotNull
    public final Usage copy(int promptTokens, int completionTokens, int totalTokens) {
        return new Usage(promptTokens, completionTokens, totalTokens);
    }

    public final int getCompletionTokens() {
        return this.completionTokens;
    }

    public final int getPromptTokens() {
        return this.promptTokens;
    }

    public final int getTotalTokens() {
        return this.totalTokens;
    }

    @Override
    public boolean equals(@org.jetbrains.annotations.Nullable Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Usage)) {
            return false;
        }
        Usage usage = (Usage) other;
        return this.promptTokens == usage.promptTokens && this.completionTokens == usage.completionTokens && this.totalTokens == usage.totalTokens;
    }

    @Override
    public int hashCode() {
        // Integer.hashCode returns the int itself, so counts (1, 2, 3) hash to ((1*31)+2)*31+3 =
        // 1026.
        return ((Integer.hashCode(this.promptTokens) * 31) + Integer.hashCode(this.completionTokens)) * 31 + Integer.hashCode(this.totalTokens);
    }

    @Override
    @org.jetbrains.annotations.NotNull
    public String toString() {
        return "Usage(promptTokens=" + this.promptTokens + ", completionTokens=" + this.completionTokens + ", totalTokens=" + this.totalTokens + ")";
    }
}
