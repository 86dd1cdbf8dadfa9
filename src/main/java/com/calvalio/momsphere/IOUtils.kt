package com.calvalio.momsphere

import java.io.InputStream
import java.io.OutputStream

object IOUtils {

    /**
     * Copies the whole input stream to the output stream; closing both is left to the caller.
     */
    fun copy(input: InputStream, output: OutputStream): Long {
        return input.copyTo(output)
    }
}
