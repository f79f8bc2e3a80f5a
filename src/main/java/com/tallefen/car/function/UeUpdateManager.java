/*
 * Sends a firmware file to a device over the Bluetooth SPP link in 16 KB packages, each streamed
 * as 800-byte frames. requestUpdate opens the exchange, and the device's replies come back through
 * parseMCU, which passes each one to the matching command object; that object then sends the next
 * command. The three inner command objects share curPackageNo, isContinue and one FileInputStream,
 * so the stream's read position has to stay in step with the package number. Every sent command
 * arms a 5-second no-reply timeout that its reply handler cancels. The UI callback must be set
 * before requestUpdate, because every outcome, errors included, is reported through it.
 */
package com.tallefen.car.function;

import android.os.Handler;

import app.akexorcist.bluetoothspp.ByteConvert;
import app.akexorcist.bluetoothspp.CodecUtil;

import com.tallefen.car.bluetooth.BluetoothProxy;
import com.tallefen.car.content.BTProtocol;
import com.tallefen.car.util.CRC16;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

public class UeUpdateManager {
    /**
     * The package size is sent to the device in kilobytes as one byte, so it has to stay below
     * 256.
     */
    private static final int PACKAGE_SIZE_KB = 16; //包尺寸大小，单位：KB
    private static final int PACKAGE_SIZE = PACKAGE_SIZE_KB * 1024;
    private static final int FRAME_SIZE = 800;
    /** 发送间隔，单位：毫秒 */
    private static final int SEND_INTERVAL = 80;

    /**
     * Each command object owns a Handler used only for its own reply timeout.
     */
    private UpdateRequestCommand updateRequestCommand;
    private PackageStartCommand packageStartCommand;
    private PackageEndCommand packageEndCommand;

    private File updateFile;
    private long fileLength;
    private String hardwareVersion;

    /**
     * Zero-based index of the package being sent; it is set by the update reply and advanced by
     * the package-end reply.
     */
    private int curPackageNo;
    /**
     * Computed once in init from the file length, rounding up for a partial last package.
     */
    private int packageCount;
    /**
     * Byte length of the package that sendFrame is filling, used to detect when it is complete.
     */
    private int curPackageSize;

    /**
     * Set when the device asks to resume; sendFrame then skips the already-sent packages once and
     * clears the flag.
     */
    private boolean isContinue;

    /**
     * Opened lazily and kept open across packages, so each package continues reading where the
     * previous one stopped.
     */
    private FileInputStream fileInputStream;

    private UeUpdateUICallBack ueUpdateUICallBack;

    /**
     * init runs here, so the file length and package count are fixed at construction; the Handlers
     * created there bind to the constructing thread's Looper.
     */
    public UeUpdateManager(File updateFile, String hardwareVersion) {
        this.updateFile = updateFile;
        this.hardwareVersion = hardwareVersion;
        init();
    }

    /** 请求升级; the file is checked here, once the caller has set the UI callback */
    public void requestUpdate() {
        if (check()) {
            updateRequestCommand.requestUpdate();
        }
    }

    /**
     * Bytes 2 and 3 give the reply type, and the payload runs from index 4 up to, but not
     * including, the last two bytes. Type 0xa1 0x08 is the update reply, 0x01 is package start and
     * 0x03 is package end; 0x02 and unknown types are ignored.
     */
    public void parseMCU(byte[] data) {
        byte[] _CTL_data = data;
        byte[] moldByte = Arrays.copyOfRange(_CTL_data, 2, 4);
        if ((moldByte[0] & 0xff) == 0xa1 && (moldByte[1] & 0xff) == 0x08) {
            // A short payload makes the handler throw, for example on indexing; that is caught
            // here and reported to the UI as an update error.
            try {
                byte[] paylod = Arrays.copyOfRange(_CTL_data, 4, _CTL_data.length - 2);
                updateRequestCommand.requestUpdateRec(paylod);
            } catch (Exception e) {
                e.printStackTrace();
                ueUpdateUICallBack.resumeUI("升级出现异常");
            }
        } else if ((moldByte[0] & 0xff) == 0xa1 && (moldByte[1] & 0xff) == 0x01) {
            try {
                byte[] paylod = Arrays.copyOfRange(_CTL_data, 4, _CTL_data.length - 2);
                packageStartCommand.startPackageRec(paylod);
            } catch (Exception e) {
                e.printStackTrace();
                ueUpdateUICallBack.resumeUI("升级出现异常");
            }
        } else if ((moldByte[0] & 0xff) == 0xa1 && (moldByte[1] & 0xff) == 0x02) {
            // 0x02 不做处理
        } else if ((moldByte[0] & 0xff) == 0xa1 && (moldByte[1] & 0xff) == 0x03) {
            try {
                byte[] paylod = Arrays.copyOfRange(_CTL_data, 4, _CTL_data.length - 2);
                packageEndCommand.endPackageRec(paylod);
            } catch (Exception e) {
                e.printStackTrace();
                ueUpdateUICallBack.resumeUI("升级出现异常");
            }
        }
    }

    private void init() {
        fileLength = updateFile.length();
        // Example: a 40000-byte file gives 40000 / 16384 = 2 with remainder 7232, so packageCount
        // is 3.
        packageCount = (int) (fileLength / PACKAGE_SIZE + (fileLength % PACKAGE_SIZE == 0 ? 0 : 1));

        updateRequestCommand = new UpdateRequestCommand();
        packageStartCommand = new PackageStartCommand();
        packageEndCommand = new PackageEndCommand();
    }

    /**
     * Returns true only for a non-empty file; otherwise it reports the reason to the UI and
     * returns false.
     */
    private boolean check() {
        if (updateFile == null) {
            ueUpdateUICallBack.resumeUI("请指定升级文件");
        } else if (updateFile.length() == 0) {
            ueUpdateUICallBack.resumeUI("没有找到升级文件");
        } else {
            return true;
        }
        return false;
    }

    /** 升级请求命令 */
    private class UpdateRequestCommand {
        private Handler requestUpdateHandler;

        public UpdateRequestCommand() {
            requestUpdateHandler = new Handler();
        }

        /**
         * If the send succeeds, any earlier timeout is cleared and a new one reports no response
         * after 5000 ms unless requestUpdateRec cancels it first.
         */
        public void requestUpdate() {
            boolean requestUpdate_isSuccess = requestUpdate(hardwareVersion);
            if (!requestUpdate_isSuccess) {
                ueUpdateUICallBack.resumeUI("请求升级命令发送失败");
            } else {
                requestUpdateHandler.removeCallbacksAndMessages(null);
                requestUpdateHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ueUpdateUICallBack.resumeUI("请求更新无响应");
                    }
                }, 5000);
            }
        }

        private void requestUpdateRec(byte[] data) {
            requestUpdateHandler.removeCallbacksAndMessages(null);

            // Reply code 1 starts from package 0. Code 2 resumes at the package number in
            // data[1..2]; for example, package 3 makes sendFrame skip 3 * 16384 = 49152 bytes. Any
            // other code refuses the update.
            if (data[0] == 1) {
                curPackageNo = 0;
                isContinue = false;
                packageStartCommand.startPackage();
            } else if (data[0] == 2) {
                byte[] orgs = new byte[]{data[1], data[2]};
                curPackageNo = ByteConvert.bytesToInt(orgs);
                isContinue = true;
                packageStartCommand.startPackage();
            } else {
                ueUpdateUICallBack.resumeUI("设备不允许进入升级模式");
            }
        }

        /**
         * Builds a 10-byte payload: 4 bytes of hardware version, 3 bytes of file length, 1 byte of
         * package size in KB and 2 bytes of frame size.
         */
        private boolean requestUpdate(String hardwareVersion) {
            byte[] orgs = new byte[10];

            // 硬件版本号
            byte[] hVersion = ByteConvert.intToBytes(Integer.parseInt(hardwareVersion));
            orgs[0] = hVersion[0];
            orgs[1] = hVersion[1];
            orgs[2] = hVersion[2];
            orgs[3] = hVersion[3];

            // 升级文件长度
            byte[] updateFileLength = ByteConvert.longToBytes(updateFile.length());
            // Only the last three of the eight length bytes are sent, so the file length is
            // carried in 24 bits.
            orgs[4] = updateFileLength[5];
            orgs[5] = updateFileLength[6];
            orgs[6] = updateFileLength[7];

            // 包大小
            orgs[7] = ByteConvert.intToBytes(PACKAGE_SIZE_KB)[3];

            // 每帧大小
            byte[] frameLength = ByteConvert.intToBytes(FRAME_SIZE);
            orgs[8] = frameLength[2];
            orgs[9] = frameLength[3];

            return BTProtocol.requestUpdate(BluetoothProxy.getInstance().getBluetoothSPP(), orgs);
        }
    }

    /** 包开始 */
    private class PackageStartCommand {
        private Handler startPackageHandler;

        public PackageStartCommand() {
            startPackageHandler = new Handler();
        }

        private void startPackage() {
            boolean requestPackage_isSuccess;
            // The last package carries only the remainder; with the 40000-byte example, package 2
            // is announced as 7232 bytes.
            if (curPackageNo == (packageCount - 1) && fileLength % PACKAGE_SIZE != 0) {
                requestPackage_isSuccess = requestPackage(curPackageNo, (int) (fileLength % PACKAGE_SIZE));
            } else {
                requestPackage_isSuccess = requestPackage(curPackageNo, PACKAGE_SIZE);
            }

            if (!requestPackage_isSuccess) {
                ueUpdateUICallBack.resumeUI("第" + curPackageNo + "包数据，包开始命令发送失败");
            } else {
                startPackageHandler.removeCallbacksAndMessages(null);
                startPackageHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ueUpdateUICallBack.resumeUI("请求包开始无响应");
                    }
                }, 5000);
            }
        }

        private void startPackageRec(byte[] data) {
            startPackageHandler.removeCallbacksAndMessages(null);
            // Codes 1 and 2 both allow the frames to be sent; any other code ends the update and
            // releases the file.
            if (data[0] == 1 || data[0] == 2) {
                sendFrame();
            } else {
                closeFileInputStream();
                ueUpdateUICallBack.resumeUI("设备不允许进入升级模式");
            }
        }

        /**
         * Payload: the last two bytes of the package number, then all four bytes of the package
         * size.
         */
        private boolean requestPackage(int packageNo, int packageSize) {
            byte[] orgs = new byte[6];
            byte[] packageNoBytes = ByteConvert.intToBytes(packageNo);
            orgs[0] = packageNoBytes[2];
            orgs[1] = packageNoBytes[3];
            byte[] packageSizeBytes = ByteConvert.intToBytes(packageSize);
            orgs[2] = packageSizeBytes[0];
            orgs[3] = packageSizeBytes[1];
            orgs[4] = packageSizeBytes[2];
            orgs[5] = packageSizeBytes[3];
            return BTProtocol.startPackage(BluetoothProxy.getInstance().getBluetoothSPP(), orgs);
        }

        /** 分帧传输 */
        private void sendFrame() {
            int readCount;
            int readBytes = 0; // 累计读取的字节数

            try {
                if (fileInputStream == null) {
                    fileInputStream = new FileInputStream(updateFile);
                }
                if (isContinue) {
                    isContinue = false;
                    // Skipping is needed only on resume, when the stream starts at offset 0; a
                    // short skip means the file is smaller than expected and the update is
                    // abandoned.
                    long skipBytes = curPackageNo * PACKAGE_SIZE;
                    long realSkipBytes = fileInputStream.skip(skipBytes);
                    if (skipBytes != realSkipBytes) {
                        closeFileInputStream();
                        ueUpdateUICallBack.resumeUI("升级出现异常");
                        return;
                    }
                }

                if (curPackageNo == (packageCount - 1) && fileLength % PACKAGE_SIZE != 0) {
                    curPackageSize = (int) (fileLength % PACKAGE_SIZE);
                } else {
                    curPackageSize = PACKAGE_SIZE;
                }
                byte[] packageContent = new byte[curPackageSize];
                byte[] frame = new byte[FRAME_SIZE];
                // Trace for a full package: 20 frames of 800 give 16000 bytes, leaving 384, so the
                // buffer shrinks to 384. The next read fills it exactly, the remainder becomes 0,
                // and endPackage is called. Sizing the last buffer to the remainder stops the read
                // from taking bytes that belong to the next package.
                while ((readCount = fileInputStream.read(frame)) != -1) {
                    if (readCount < FRAME_SIZE) { // 剩余的字节数不足每帧大小
                        // Trims the final frame of the file so that no stale buffer bytes are
                        // sent.
                        frame = Arrays.copyOfRange(frame, 0, readCount);
                    }

                    if (!BTProtocol.sendFrame(BluetoothProxy.getInstance().getBluetoothSPP(), frame)) {
                        closeFileInputStream();
                        ueUpdateUICallBack.resumeUI("帧数据发送失败");
                        return;
                    } else {
                        // 数组复制
                        for (int i = 0; i < frame.length; i++) {
                            packageContent[readBytes + i] = frame[i];
                        }
                        readBytes += readCount;
                        int remainBytes = curPackageSize - readBytes;
                        if (remainBytes > 0 && remainBytes < FRAME_SIZE) {
                            frame = new byte[remainBytes];
                        } else if (remainBytes == 0) {
                            // 剩余读取的字节为0，说明包结束
                            packageEndCommand.endPackage(packageContent);
                            return;
                        }
                    }

                    try {
                        Thread.sleep(SEND_INTERVAL);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            } catch (IOException e) {
                closeFileInputStream();
                ueUpdateUICallBack.resumeUI("出现异常");
            }
        }

        /**
         * Nulling the field lets a later sendFrame open a new stream at the start of the file.
         */
        private void closeFileInputStream() {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                fileInputStream = null;
            }
        }
    }

    /** 包结束 */
    private class PackageEndCommand {
        private Handler endPackageHandler;

        public PackageEndCommand() {
            endPackageHandler = new Handler();
        }

        /**
         * The CRC16 covers exactly the bytes of this package and is sent as two bytes after the
         * package number.
         */
        private void endPackage(byte[] packageContent) {
            byte[] package_crc = CodecUtil.short2bytes(CRC16.GetCrc16(packageContent));
            boolean endPackage_isSuccess = endPackage(curPackageNo, package_crc);
            if (!endPackage_isSuccess) {
                ueUpdateUICallBack.resumeUI("第" + curPackageNo + "包数据，包结束命令发送失败");
            } else {
                endPackageHandler.removeCallbacksAndMessages(null);
                endPackageHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ueUpdateUICallBack.resumeUI("请求包结束无响应");
                    }
                }, 5000);
            }
        }

        private void endPackageRec(byte[] data) {
            endPackageHandler.removeCallbacksAndMessages(null);
            // Progress is reported before curPackageNo advances, so it is the zero-based index of
            // the package just acknowledged.
            ueUpdateUICallBack.updateProgress(curPackageNo, packageCount);
            // On success after the last package the file is closed and the device is asked to
            // restart; otherwise the next package is started on the same open stream.
            if (data[0] == 1) {
                if (curPackageNo == packageCount - 1) {
                    if (fileInputStream != null) {
                        try {
                            fileInputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    ueUpdateUICallBack.requestRestart();
                } else {
                    curPackageNo++;
                    packageStartCommand.startPackage();
                }
            } else {
                packageStartCommand.closeFileInputStream();
                // data[1] gives the failure reason: 1 is a frame CRC error, 2 is a flash write
                // error, and anything else produces a generic message naming the package.
                switch (data[1]) {
                    case 1:
                        ueUpdateUICallBack.resumeUI("帧CRC错误");
                        break;
                    case 2:
                        ueUpdateUICallBack.resumeUI("写FLASH错误");
                        break;
                    default:
                        ueUpdateUICallBack.resumeUI("第" + curPackageNo + "包数据传送错误");
                        break;
                }
            }
        }

        /**
         * Payload: the last two bytes of the package number followed by the two CRC bytes.
         */
        private boolean endPackage(int packageNo, byte[] package_crc) {
            byte[] orgs = new byte[4];
            byte[] packageNoBytes = ByteConvert.intToBytes(packageNo);
            orgs[0] = packageNoBytes[2];
            orgs[1] = packageNoBytes[3];
            orgs[2] = package_crc[0];
            orgs[3] = package_crc[1];
            return BTProtocol.endPackage(BluetoothProxy.getInstance().getBluetoothSPP(), orgs);
        }
    }

    public void setUeUpdateUICallBack(UeUpdateUICallBack ueUpdateUICallBack) {
        this.ueUpdateUICallBack = ueUpdateUICallBack;
    }

    /**
     * resumeUI receives every error and timeout message, updateProgress receives the acknowledged
     * package index and the package count, and requestRestart fires once, after the last package
     * is accepted.
     */
    public interface UeUpdateUICallBack {
        void resumeUI(String message);

        void updateProgress(int progress, int maxProgress);

        void requestRestart();
    }

}
