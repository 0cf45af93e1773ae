package com.prisario.music.entity;

/**
 * Levels of the five equalizer bands, in millibels.
 */
public class Effect {

    public int band1;
    public int band2;
    public int band3;
    public int band4;
    public int band5;
}
