/*
 * Manages one BLE link to a battery management device through the FastBle manager. Commands are
 * queued and written to a fixed service and write characteristic, and replies arriving as
 * notifications on a read characteristic are reassembled, checksum-verified and matched to the
 * command at the head of the queue. send registers each command under its API string in a waiting
 * map and enqueues it, starting a worker thread on first use. readData appends notification chunks
 * to readContent until the length byte says the frame is complete, then hands the frame (or null
 * on a bad checksum) to a response task on a single-thread executor and removes the head command.
 * setBleDevice should run before send or readData, because it creates the waiting map and executor
 * and clears stale state.
 */
package com.zenreno.grenergy.util;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;

import com.zenreno.grenergy.entity.GrenergyBMSBaseInfoCMDEntityGrenergy;
import com.zenreno.grenergy.entity.GrenergyBMSBatteryVoltageCMDEntityGrenergy;
import com.zenreno.grenergy.entity.GrenergyBMSCommandEntityGrenergy;
import com.zenreno.grenergy.entity.GrenergyBleCommandGrenergy;
import com.zenreno.grenergy.entity.GrenergyICMDResponse;
import com.zenreno.grenergy.ui_grenergy.fragment.NowFragmentGrenergy;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleIndicateCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

public class BluetoothUtil_V1 {

    private final static String TAG = BluetoothUtil_V1.class.getName();

    /**
     * Created lazily by getInstance; volatile so that double-checked locking never sees a
     * half-built instance.
     */
    private static volatile BluetoothUtil_V1 mInstance;

    public Context context;

    public static final String uuid_service = "0000ff00-0000-1000-8000-00805f9b34fb";//服务uuid

    public static final String uuid_char = "0000ff02-0000-1000-8000-00805f9b34fb";//写特征uuid
    public static final String uuid_readChara = "0000ff01-0000-1000-8000-00805f9b34fb";//读特征uuid
    /**
     * Reassembly buffer for the reply being received. writeData resets it to empty, readComplete
     * and readFailed set it to null, and readData only appends while it is non-null.
     */
    public byte[] readContent = new byte[0];

    public ExecutorService responseExecutor;
    /**
     * Commands awaiting a reply, in send order. Its head is the command readData matches incoming
     * bytes against, and its monitor guards both this queue and cmdWaitingList.
     */
    public LinkedBlockingQueue<GrenergyBMSCommandEntityGrenergy> cmdQueue;
    /**
     * Keyed by command API string. A second send for an API that is already waiting joins this
     * list instead of the queue, so one reply answers every entity in the list.
     */
    public HashMap<String, ArrayList<GrenergyBMSCommandEntityGrenergy>> cmdWaitingList;
    private Thread mCommandRunThread;
    /**
     * 记录app上次连接的计数
     */
    public static Map<String, Boolean> appLastConnectBleMap = new HashMap<String, Boolean>();
    /**
     * 是否允许重连
     */
    public static boolean isCanAutoConnect = true;
    /**
     * Static, so the device set through any instance is the one every instance writes to.
     */
    public static BleDevice mbleDevice;

    /**
     * Any exception from the manager is swallowed and reported as not connected.
     */
    public static boolean isMacConnected(String macAddress) {
        try {
            return BleManager.getInstance().isConnected(macAddress);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 打开监听设备发来的通知消息
     *
     * @param bleDevice
     */
    public void openNotify(BleDevice bleDevice) {

        // Notifications on the read characteristic are the reply path. Each chunk goes straight to
        // readData, which relies on setBleDevice having created the waiting map and executor.
        BleManager.getInstance().notify(
                bleDevice,
                uuid_service,
                uuid_readChara,
                new BleNotifyCallback() {
                    @Override
                    public void onNotifySuccess() {
                        LogUtils.d("--BleActivity", "打开通知操作成功: ");
                    }

                    @Override
                    public void onNotifyFailure(final BleException exception) {
                        LogUtils.d("--BleActivity", "打开通知操作失败: ");
                    }

                    @Override
                    public void onCharacteristicChanged(byte[] data) {
                        readData(data);
                    }
                });
    }

    public static boolean checkPosition(byte[] data,byte[] list) {
        return NowFragmentGrenergy.compareByteArray(data, list);
    }

    /**
     * # 电池箱回复校验和 (回复的有效应答数据之和 + (cid2+指令码)的低8位)，取结果的最低字节
     * @param code	指令码
     * @param system	回复的有效应答数据
     * @param cid2	cid2
     * @return
     */
    public static byte[] resDataCheckSum(char code, byte[] system,int cid2) {
        // Example: system {0x10, 0xF5}, cid2 0x42, code 'A' (0x41). The data sum is 0x105, plus
        // (0x42 + 0x41) & 0xFF = 0x83, giving 0x188; that sum is split into bytes and only the
        // last element is returned.
        int infoSum = 0x00;
        for (byte info: system) {
            int infoInt = info & 0xff;
            infoSum = infoSum + infoInt;
        }
        // Only the cid2+code term is masked, so the data sum can exceed 0xFF before the final
        // one-byte truncation.
        infoSum = infoSum + ((cid2 + code) & 0xFF);
        byte[] result = GrenergyCommonUtil.intToByteArray(infoSum);
        byte lowByte = result[result.length - 1];
        return new byte[]{lowByte};
    }


    /**
     * Returns false when either array is empty or the lengths differ, and true only when every
     * byte matches. {1,2} vs {1,2} is true, while {} vs {} is false. A null argument throws
     * NullPointerException.
     */
    public static boolean contrastByteArray(byte[] bts, byte[] bts2) {
        boolean isEqual = false;

        if (bts.length == 0 || bts2.length == 0) {
            return isEqual;
        }

        if (bts.length != bts2.length)
            return isEqual;

        for (int i = 0; i < bts.length && i < bts2.length; i++) {
            if (bts[i] != bts2[i]) {
                return false;
            }
            isEqual = true;
        }
        return isEqual;
    }



    /**
     * 返回约定数据有效信息（控制码-校验码）
     *
     * @param tempByteContent 读取到的数据
     */
    public byte[] getContent(byte[] tempByteContent) {
        // Strips a 4-byte header and a 3-byte trailer, so a 20-byte frame yields bytes 4 to 16 (13
        // bytes). Frames shorter than 7 bytes make copyOfRange throw IllegalArgumentException.
        return Arrays.copyOfRange(tempByteContent, 4, tempByteContent.length - 3);
    }

    public byte[] getInfoContent(byte[] tempByteContent) {
        // Same as getContent but skips 6 leading bytes, so frames need at least 9 bytes.
        return Arrays.copyOfRange(tempByteContent, 6, tempByteContent.length - 3);
    }


    /**
     * 打开indicate监听通知
     *
     * @param bleDevice
     */
    public void openIndicate(BleDevice bleDevice) {

        // Subscribes to the same read characteristic by indication. Data received here is only
        // logged and is not fed to readData.
        BleManager.getInstance().indicate(
                bleDevice,
                uuid_service,
                uuid_readChara,
                new BleIndicateCallback() {
                    @Override
                    public void onIndicateSuccess() {
                        LogUtils.d("BleActivity", "indicate打开通知操作成功: ");

                    }

                    @Override
                    public void onIndicateFailure(BleException exception) {
                        LogUtils.d("BleActivity", "indicate打开通知操作成功: ");

                    }

                    @Override
                    public void onCharacteristicChanged(byte[] data) {
                        LogUtils.d("BleActivity", "indicate接到通知: " + GrenergyBleCommandGrenergy.byte2HexStr(data, data.length));

                    }
                });
    }

    /**
     * 关闭indicate监听
     *
     * @param bleDevice
     */
    public void closeIndicate(BleDevice bleDevice) {
        BleManager.getInstance().stopIndicate(
                bleDevice,
                uuid_service,
                uuid_readChara);
    }

    /**
     * 关闭监听设备发来的通知消息
     *
     * @param bleDevice
     */
    public void closeNotify(BleDevice bleDevice) {
        BleManager.getInstance().stopNotify(
                bleDevice,
                uuid_service,
                uuid_readChara);
    }

    /**
     * Shared by both write paths. Each successful write cancels the previous timer, so only one
     * retry countdown runs at a time.
     */
    private CountDownTimer penetrateTimeCount;

    /**
     * Unlike writeData, this does not clear penetrateData or readContent, and it writes to the
     * stored device rather than to one passed in.
     */
    public void writeDataToDevice(final byte[] data) {
        BleManager.getInstance().write(
                getBleDevice(),
                uuid_service,
                uuid_char,
                data,
                new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        LogUtils.d(TAG, "current: " + current + "--" + total);
                        if (penetrateTimeCount != null) {
                            penetrateTimeCount.cancel();
                        }
                        // One-shot 3-second timeout; the 500 ms ticks do nothing. The retry goes
                        // through writeData, which arms a new timer after its own successful
                        // write.
                        penetrateTimeCount = new CountDownTimer(3000L, 500L) {
                            @Override
                            public void onFinish() {
                                // 超时仍未收到回复时重新发送队首数据
                                if (!penetrateData) {
                                    Date now = new Date();
                                    SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
                                    TestLine.append("发送--重新justWrite：" + timeFormat.format(now) + "--" + GrenergyBleCommandGrenergy.byte2HexStr(justWrite, justWrite.length) + "\n" +
                                            "---重新发送mDataQueue：" + GrenergyBleCommandGrenergy.byte2HexStr(data, data.length) + "\n");

                                    // Re-sends the head of mDataQueue, which need not equal data.
                                    // An empty queue yields null, which writeData treats as
                                    // nothing to send.
                                    writeData(mbleDevice, mDataQueue.peek());
                                }
                            }

                            @Override
                            public void onTick(long millisUntilFinished) {
                            }
                        };
                        penetrateTimeCount.start();
                        Date now = new Date();
                        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
                        TestLine.append("发送--justWrite：" + timeFormat.format(now) + "--" + GrenergyBleCommandGrenergy.byte2HexStr(justWrite, justWrite.length) + "\n" +
                                "---mDataQueue：" + GrenergyBleCommandGrenergy.byte2HexStr(data, data.length) + "\n");
                        LogUtils.d("BleActivity", "justWrite: " + timeFormat.format(now) + "--" + GrenergyBleCommandGrenergy.byte2HexStr(justWrite, justWrite.length));
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        Date now = new Date();
                        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
                        TestLine.append("发送数据到设备失败：" + timeFormat.format(now) + "--" + GrenergyBleCommandGrenergy.byte2HexStr(data, data.length) + "\n");

                        LogUtils.d("BleActivity", "justWrite err: " + "发送数据到设备失败" + exception.getDescription());
                    }
                });
    }

    public boolean send(GrenergyBMSCommandEntityGrenergy cmdEntity) {
        return send(cmdEntity, null);
    }

    public boolean send(GrenergyBMSCommandEntityGrenergy cmdEntity, GrenergyICMDResponse cmdCallback) {
        // Locking cmdQueue makes the contains-check, the map update and the enqueue one step with
        // respect to readData's completion block.
        synchronized (cmdQueue) {
            //该发送指令中的api已经存在等待队列中则将命令实体加入到该api的等待回复列表中
            if (cmdWaitingList != null && cmdWaitingList.containsKey(cmdEntity.getCmdApiStr())) {
                try {
                    if (!cmdWaitingList.get(cmdEntity.getCmdApiStr()).contains(cmdEntity)) {
                        cmdWaitingList.get(cmdEntity.getCmdApiStr()).add(cmdEntity);
                    }
                } catch (NullPointerException e) {
                }
                cmdQueue.notifyAll();
                return true;
            } else {
                // 该数据包的api不存在于等待队列中，
                if (mCommandRunThread == null) {
                    // Started at most once per instance here, and it receives this instance.
                    mCommandRunThread = new V1_CommandRunThread(this);
                    mCommandRunThread.start();
                }
                //得到发送包的请求command
                cmdEntity.getCmdApi();
                //将此包数据添加到等待回复列表中
                ArrayList<GrenergyBMSCommandEntityGrenergy> cmdEntities = new ArrayList<GrenergyBMSCommandEntityGrenergy>();
                cmdEntities.add(cmdEntity);
                // If setBleDevice has not run, the map is null and the entity is only enqueued, so
                // a later send for the same API is queued again rather than joined.
                if (cmdWaitingList != null) {
                    cmdWaitingList.put(cmdEntity.getCmdApiStr(), cmdEntities);
                }

                // notifyAll wakes any thread waiting on cmdQueue's monitor, such as one blocked
                // until work arrives.
                boolean added = cmdQueue.add(cmdEntity);
                cmdQueue.notifyAll();
                return added;
            }
        }
    }


    /**
     * This constructor leaves cmdQueue null, so send throws NullPointerException at its
     * synchronized block until setBleDevice creates the queue.
     */
    public BluetoothUtil_V1(Context context) {
        this.context = context;

    }

    /**
     * Used by getInstance. Only the queue is created here; the waiting map and executor wait for
     * setBleDevice.
     */
    private BluetoothUtil_V1() {

        if (cmdQueue == null) {
            cmdQueue = new LinkedBlockingQueue<GrenergyBMSCommandEntityGrenergy>();
        }
    }


    private GrenergyBMSBaseInfoCMDEntityGrenergy baseInfoCMDEntity;

    public void setBaseInfoCMDEntity(GrenergyBMSBaseInfoCMDEntityGrenergy baseInfoCMDEntity) {
        this.baseInfoCMDEntity = baseInfoCMDEntity;
    }

    public GrenergyBMSBaseInfoCMDEntityGrenergy getBaseInfoCMDEntity() {
        return baseInfoCMDEntity;
    }

    private GrenergyBMSBatteryVoltageCMDEntityGrenergy voltageCMDEntity;

    public void setVoltageCMDEntity(GrenergyBMSBatteryVoltageCMDEntityGrenergy voltageCMDEntity) {
        this.voltageCMDEntity = voltageCMDEntity;
    }

    public GrenergyBMSBatteryVoltageCMDEntityGrenergy getVoltageCMDEntity() {
        return voltageCMDEntity;
    }

    /**
     * Lazily creates the queue, the waiting map and the response executor, then clears pending
     * commands and waiters so replies meant for a previous device are not matched to new commands.
     */
    public BleDevice setBleDevice(BleDevice device) {

        if (cmdQueue == null) {
            cmdQueue = new LinkedBlockingQueue<GrenergyBMSCommandEntityGrenergy>();
        }

        if (cmdWaitingList == null) {
            cmdWaitingList = new HashMap<String, ArrayList<GrenergyBMSCommandEntityGrenergy>>();
        }

        if (responseExecutor == null) {
            // A single thread runs response tasks one at a time, in the order readData submitted
            // them.
            responseExecutor = Executors.newSingleThreadExecutor();
        }

        cmdQueue.clear();
        cmdWaitingList.clear();
        mbleDevice = device;
        return device;
    }

    public BleDevice getBleDevice() {
        return mbleDevice;
    }

    /**
     * Double-checked locking: the unlocked check avoids synchronizing after creation, and the
     * locked check stops two threads from building separate instances.
     */
    public static BluetoothUtil_V1 getInstance() {
        if (mInstance == null) {
            synchronized (BluetoothUtil_V1.class) {
                if (mInstance == null) {
                    mInstance = new BluetoothUtil_V1();
                }
            }

        }
        return mInstance;
    }


    //判断是否有蓝牙连接
    public boolean isBleConnected() {
        // Only checks that a device was stored, not the link state; isMacConnected asks the
        // manager.
        return getBleDevice() != null;
    }

    public void writeData(BleDevice bleDevice, byte[] data) {
        writeData("",bleDevice, data);
    }

    public void writeData(String title,BleDevice bleDevice, byte[] data) {

        if(TextUtils.isEmpty(title)){
            title = "-->";
        }
        // Nothing to send: the head of mDataQueue is discarded, so a retry timer cannot keep
        // resending an empty or null entry.
        if (bleDevice == null || data == null || data.length == 0) {
           LogUtils.d("--BleActivity", "指令未发送被返回--: " );
            BluetoothUtil_V1.TestLine.append("指令未发送被返回--: "+"\n");
            mDataQueue.poll();
            return;
        }
        // Cleared so that the retry timer resends unless something sets penetrateData true within
        // three seconds of the write succeeding.
        penetrateData = false;
        readContent = new byte[0];

        Date date = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
        BluetoothUtil_V1.TestLine.append("发送--writeData："+title+format.format(date)+"\n");
        BleManager.getInstance().write(
                bleDevice,
                uuid_service,
                uuid_char,
                data,
                new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        LogUtils.d("BleActivity", "current: " + current + "--" + total);
                        if (penetrateTimeCount != null) {
                            penetrateTimeCount.cancel();
                        }
                        penetrateTimeCount = new CountDownTimer(3000L, 500L) {
                            @Override
                            public void onFinish() {
                                // 超时仍未收到回复时重新发送队首数据
                                if (!penetrateData) {
                                    Date now = new Date();
                                    SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
                                    TestLine.append("发送--重新justWrite：" + timeFormat.format(now) + "--" + GrenergyBleCommandGrenergy.byte2HexStr(justWrite, justWrite.length) + "\n" +
                                            "---重新发送mDataQueue：" + GrenergyBleCommandGrenergy.byte2HexStr(data, data.length) + "\n");

                                    writeData(mbleDevice, mDataQueue.peek());
                                }
                            }

                            @Override
                            public void onTick(long millisUntilFinished) {
                            }
                        };
                        penetrateTimeCount.start();
                        Date now = new Date();
                        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
                        TestLine.append("发送--justWrite：" + timeFormat.format(now) + "--" + GrenergyBleCommandGrenergy.byte2HexStr(justWrite, justWrite.length) + "\n" +
                                "---mDataQueue：" + GrenergyBleCommandGrenergy.byte2HexStr(data, data.length) + "\n");
                        LogUtils.d("BleActivity", "justWrite: " + timeFormat.format(now) + "--" + GrenergyBleCommandGrenergy.byte2HexStr(justWrite, justWrite.length));
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        Date now = new Date();
                        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
                        TestLine.append("发送数据到设备失败："+timeFormat.format(now)+"--"+GrenergyBleCommandGrenergy.byte2HexStr(data,data.length)+"\n");

                        LogUtils.d("BleActivity", "justWrite err: " + "发送数据到设备失败" + exception.getDescription());
                    }
                });
    }

    /**
     * Raw payloads for the writeData path. Retries only read its head, and the head is removed
     * when empty or null data is passed to writeData.
     */
    public static Queue<byte[]> mDataQueue = new LinkedList<>();//数据存储队列
    public static String QueueTag;

   /**
    * Static log text appended by every write, retry and failure. Nothing here trims it, so it
    * keeps growing for the life of the process.
    */
   public static  StringBuffer TestLine = new StringBuffer("测试读取指令---\n");

    /**
     * If this is false when a retry timer ends, the head of mDataQueue is written again. It starts
     * true, and writeData sets it false on each send.
     */
    public static boolean penetrateData = true;

    /**
     * Works on the head of cmdQueue without removing it until a full frame has been judged.
     */
    public void readData(byte[] data) {
        GrenergyBMSCommandEntityGrenergy currentEntity = cmdQueue.peek();

        if (currentEntity == null) {
            return;
        }
        //通知read数据：readState为1时等待以dd或ff开头的新回复，否则拼接到已收到的数据后
        if ((data[0] == (byte) 0xdd || data[0] == (byte) 0xff) && currentEntity.readState == GrenergyBMSCommandEntityGrenergy.READ_STATE_WAIT) {
            currentEntity.startRead();
            readContent = data;
        } else if (currentEntity.readState != GrenergyBMSCommandEntityGrenergy.READ_STATE_WAIT && readContent != null) {
            int contentLength = readContent.length;
            readContent = Arrays.copyOf(readContent, contentLength + data.length);
            System.arraycopy(data, 0, readContent, contentLength, data.length);
        } else {
            return;
        }

        // At least 4 bytes are needed before the length byte at index 3 can be read.
        if (readContent.length < 4) {
            return;
        }

        // The valid data length calculated from the protocol
        //[3] 为长度字节
        int currentContentLen = readContent[3] & 0xff;

        //判断头是dd还是ff  ff的话是 1+2+1+1=5，否则为7
        int remainLen = readContent[0] == (byte) 0xff ? (1 + 2 + 1 + 1) : GrenergyBMSCommandEntityGrenergy.BASE_BYTE_LEN;

        // 判断当前接收的数据是否已经满足了所有的字节数量
        if (readContent.length == currentContentLen + remainLen) {
            Log.i(TAG, "send:" + currentEntity.getCmdApiStr() + "   read:" + HexConvertGrenergy.byte2HexStr(readContent, readContent.length));
            //进行readContent的校验和判断
            boolean isCheckSum = currentEntity.checkSum(readContent);
            synchronized (cmdQueue) {
                //已经收到回复，将该api对应的等待回复列表从等待队列中删除
                ArrayList<GrenergyBMSCommandEntityGrenergy> cmdWaiting = cmdWaitingList.remove(currentEntity.getCmdApiStr());
                if (isCheckSum) {
                    //校验成功，移除当前命令
                    currentEntity.setResponseStatus(GrenergyBMSCommandEntityGrenergy.RESPONSE_SUCCESS);

                    // The copy gives the task its own array, independent of readContent, which
                    // readComplete resets right after.
                    new V1_ResponseAsyncTask(Arrays.copyOfRange(readContent, 0, readContent.length),
                            cmdWaiting, this).
                            executeOnExecutor(responseExecutor, new Void[]{});
                    readComplete();
                } else {
                    // 校验失败

                    Log.i(TAG, "校验失败:" + HexConvertGrenergy.byte2HexStr(readContent, readContent.length));
                    //校验失败，移除当前命令
                    new V1_ResponseAsyncTask(null,
                            cmdWaiting, this).
                            executeOnExecutor(responseExecutor, new Void[]{});
                    readFailed();
                }

                // Wakes threads waiting on the queue now that its head has been removed.
                cmdQueue.notifyAll();
            }
        }

    }


    /**
     * remove() throws NoSuchElementException on an empty queue. readData only calls this after
     * peeking a non-null head.
     */
    public GrenergyBMSCommandEntityGrenergy readComplete() {
        readContent = null;

        GrenergyBMSCommandEntityGrenergy cmdEntity = cmdQueue.remove();
        cmdEntity.readComplete();
        return cmdEntity;
    }

    /**
     * Guarded variant: when the queue is missing or empty it removes nothing and returns null.
     */
    public GrenergyBMSCommandEntityGrenergy readFailed() {

        readContent = null;
        GrenergyBMSCommandEntityGrenergy cmdEntity = null;

        if (cmdQueue != null && cmdQueue.size() > 0) {
            cmdEntity = cmdQueue.remove();
            cmdEntity.readComplete();
            Log.i(TAG, "read failed:" + cmdEntity.getCmdApiStr());
        }

        return cmdEntity;
    }


}
