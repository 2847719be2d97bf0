package com.pax.gl.extprinter.entity;

/**
 * Replaces the external printer library's alignment of a line on the paper.
 */
public enum EAlign {
    LEFT, CENTER, RIGHT
}
