/*
 * Thread that runs AppUtils.copyStream on its two streams, copying input to output and then
 * closing both.
 */
package de.elvaza;

import java.io.InputStream;
import java.io.OutputStream;

final class StreamCopyThread extends Thread {

    final InputStream input;
    final OutputStream output;

    StreamCopyThread(InputStream input, OutputStream output) {
        this.input = input;
        this.output = output;
    }

    @Override
    public void run() {
        AppUtils.copyStream(input, output);
    }

}
