/*
 * Decodes a capability byte array into eight boolean flags once, in the constructor; only the
 * first byte is read, one flag per bit, and toString prints them as a Chinese yes/no list.
 */
package com.landicorp.mpos.reader.model;

public class MPosCapability {
    private byte[] capability;
    public boolean isSupportAudio;//是否支持音频
    public boolean isSupportBlueTooth;//是否支持蓝牙
    public boolean isSupportUSB;//是否支持USB
    public boolean isSupportMagCard;//是否支持磁卡
    public boolean isSupportICCard;//是否支持接触式IC卡
    public boolean isSupportRFCard;//是否支持非触式IC卡
    public boolean isSupportPrint; //是否支持打印功能
    public boolean isSupportElecSign;  //是否支持电子签名

    /**
     * The array must be non-null with at least one byte or the constructor throws. Bit 8 (0x80) is
     * audio, down to bit 1 (0x01) for electronic signature, so a first byte of 0xC1 sets audio,
     * Bluetooth and signature only.
     */
    public MPosCapability(byte[] capability) {
        this.capability = capability;
        this.isSupportAudio = isBitSet(1, 8);
        this.isSupportBlueTooth = isBitSet(1, 7);
        this.isSupportUSB = isBitSet(1, 6);
        this.isSupportMagCard = isBitSet(1, 5);
        this.isSupportICCard = isBitSet(1, 4);
        this.isSupportRFCard = isBitSet(1, 3);
        this.isSupportPrint = isBitSet(1, 2);
        this.isSupportElecSign = isBitSet(1, 1);
    }

    @Override
    public String toString() {
        return "是否支持音频：" + (isSupportAudio ? "是" : "否") + "\n" +
                "是否支持蓝牙：" + (isSupportBlueTooth ? "是" : "否") + "\n" +
                "是否支持USB：" + (isSupportUSB ? "是" : "否") + "\n" +
                "是否支持磁条卡：" + (isSupportMagCard ? "是" : "否") + "\n" +
                "是否支持接触式IC卡：" + (isSupportICCard ? "是" : "否") + "\n" +
                "是否支持非接触式IC卡：" + (isSupportRFCard ? "是" : "否") + "\n" +
                "是否支持打印：" + (isSupportPrint ? "是" : "否") + "\n" +
                "是否支持电子签名：" + (isSupportElecSign ? "是" : "否") + "\n";
    }

    // b is the 1-based byte index, pos the 1-based bit index from the low end
    private boolean isBitSet(int b, int pos) {
        // Both operands widen to int with sign, so bit 8 still works: (byte)0x80 is -128, and -128
        // & -128 is non-zero.
        return ((capability[b - 1] & (byte) (1 << (pos - 1))) != 0);
    }
}
