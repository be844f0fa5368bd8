// Stand-in for Blaze3D's GPU buffer: only its label is kept.
package com.mojang.blaze3d.buffers;

public class GpuBuffer implements AutoCloseable {
    public final String label;
    public boolean closed;

    public GpuBuffer(String label) {
        this.label = label;
    }

    @Override
    public void close() {
        closed = true;
    }
}
