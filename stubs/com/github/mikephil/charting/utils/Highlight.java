package com.github.mikephil.charting.utils;

/** Stand-in (MPAndroidChart 2.x): a highlighted value; the plain charts highlight nothing. */
public class Highlight {
}
