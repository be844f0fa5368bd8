// Stand-in for owo-lib's vertical alignment.
package io.wispforest.owo.ui.core;

public enum VerticalAlignment { TOP, CENTER, BOTTOM }
