/*
 * Single-method callback: implementers put their work in process().
 */
package com.briderex.skate;

public interface ProcessingInterface
{
    void process();
}
