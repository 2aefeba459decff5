// Stand-in for the Landi audio-jack library's channel settings (com.landicorp.robert.comm.setting.CSetting).
package com.landicorp.robert.comm.setting;

public class CSetting {
    private int playBaudRate = 2000;
    private int playSampleRate = 44100;

    public int getPlayBaudRate() {
        return playBaudRate;
    }

    public void setPlayBaudRate(int playBaudRate) {
        this.playBaudRate = playBaudRate;
    }

    public int getPlaySampleRate() {
        return playSampleRate;
    }

    public void setPlaySampleRate(int playSampleRate) {
        this.playSampleRate = playSampleRate;
    }
}
