/*
 * Plain public fields that describe one sound job: the input and output files and integer tempo,
 * pitch and rate values, all 0 until set.
 */
package com.yuntongxun.ecsdk;

/**
 * Sound-processing job: input and output files and the changes to apply.
 */
public class Parameters {

    public String inFileName;
    public String outFileName;
    public int tempo;
    public int pitch;
    public int rate;
}
