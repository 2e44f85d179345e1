/*
 * A final class with no fields or methods.
 */
package com.dalratia.app.velmenex.impl;

public final class VelmeNexUtils {
}
