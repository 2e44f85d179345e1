/*
 * Empty final class with no fields, methods or state.
 */
package com.dalratia.app.pipeline.text.locallm;

public final class LocalLm {
}
