// Stand-in for the Landi audio-jack library's encoder base (com.landicorp.robert.comm.audio.Encoder):
// turns bytes into DAC samples for the audio channel to the reader.
package com.landicorp.robert.comm.audio;

public abstract class Encoder {

    /** Writes the samples of len bytes of buf at curpos; returns the next position. */
    public abstract int encode(short[] dac, int curpos, byte[] buf, int len);

    /** Writes len samples of silence at curpos; returns the next position. */
    public abstract int writeSilence(short[] dac, int curpos, int len);

    /** The number of samples encode() writes for buf. */
    public abstract int encodedLength(byte[] buf);
}
