/*
 * Runs a firmware image update to a Bluetooth LE device from one screen. It binds
 * BluetoothLeService, connects to the address passed in the intent and, once services are ready,
 * enables notifications on the status characteristic. A broadcast with action
 * "SuotaUpdateActivity" names a downloaded file under filesDir: suotaReadImageData loads its bytes
 * into mPatchData, checkSum patches address and check bytes into them, and suotaUpdateStart begins
 * the transfer. The transfer is a chain of GATT writes (memory device, GPIO map, patch length,
 * then 20-byte chunks of each block); each write-status callback picks the next step from
 * mSpotaWriteStatus, and each status notification moves on to the next block. After the last block
 * the memory-info characteristic is read, the end code is written and the success UI appears one
 * second later.
 */
package com.telretor.meione.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telretor.meione.R;
import com.telretor.meione.UpdateFirmware;
import com.telretor.meione.suota.bluetooth.BluetoothLeService;
import com.telretor.meione.utils.DateUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Receives BluetoothLeService callbacks through onBleServiceStatusListener, registered in
 * onServiceConnected; after suotaUpdateStart sends the first write, those callbacks drive every
 * further step.
 */
@SuppressLint("NewApi")
public class SuotaUpdateActivity extends Activity implements
		BluetoothLeService.onBleServiceStatusListener {
	private String mDeviceName;
	private String mDeviceAddress;
	/**
	 * Firmware string from the intent. It is shown on screen, parsed for the update check, and
	 * replaced by updateVersion (the broadcast's "version" extra) when mRunnable reports success.
	 */
	private String mDeviceFirmware;
	private String updateVersion;

	private TextView device_name;
	private TextView device_mac;
	private TextView device_version;
	private TextView mDisplayLog;

	private LinearLayout device_list_firmware, onBackLinear;

	/**
	 * Battery value from EXTRAS_DEVICE_POWER, shown with a percent sign; it is 0 when the extra is
	 * absent.
	 */
	private int power;
	/**
	 * Counter raised once per second by runnable while it is posted; it is only written to the
	 * log.
	 */
	private int pcm;
	String pcm_text;
	private ImageView iv_blestatus;

	private TextView tv_progress_num;

	private TextView tv_power;
	public ProgressBar progressBar;
	public ProgressBar pb_loading;

	private TextView topTxt;// 顶部栏显示文字

	private static final String TAG = SuotaUpdateActivity.class.getSimpleName();

	public static final String EXTRAS_DEVICE_NAME = "DEVICE_NAME";
	public static final String EXTRAS_DEVICE_ADDRESS = "DEVICE_ADDRESS";
	public static final String EXTRAS_DEVICE_FIRMWARE = "DEVICE_FIRWARE";
	public static final String EXTRAS_DEVICE_POWER = "DEVICE_POWER";

	/**
	 * Status characteristic. onServicesReady enables its notifications, and
	 * onSuotaServiceStatusChange reads the first byte of each one; like the others, it is looked
	 * up inside the SPOTA_SERVICE_UUID service.
	 */
	public static final UUID SPOTA_SERV_STATUS_UUID = UUID
			.fromString("5f78df94-798c-46f5-990a-b3eb6a065c88");

	private BluetoothLeService mBluetoothLeService;
	private ArrayList<ArrayList<BluetoothGattCharacteristic>> mGattCharacteristics = new ArrayList<ArrayList<BluetoothGattCharacteristic>>();
	private boolean mConnected = false;

	public final int FILE_SELECT_CODE = 2000;
	/**
	 * Memory types. setSuotaSettings picks one from the settings prefix, and suotaWriteMemDev and
	 * suotaWriteMemGpioMap lay out their bytes by it.
	 */
	private final int I2C_TYPE = 0;
	private final int SPI_TYPE = 1;

	/**
	 * Write stages kept in mSpotaWriteStatus; onCharacteristicWriteStatus reads it to know which
	 * write just completed and which one to send next.
	 */
	private final int SPOTA_WRITE_MEM_DEV = 0;
	private final int SPOTA_WRITE_GPIO_MAP = 1;
	private final int SPOTA_WRITE_PATH_LEN = 2;
	private final int SPOTA_WRITE_PATH_DATA = 3;
	private final int SPOTA_WRITE_SUCESS = 4;

	/**
	 * Status codes matched against the first byte of a status notification in
	 * onSuotaServiceStatusChange.
	 */
	private final byte SPOTAR_SRV_STARTED = 0x01;// 成功通知，SPOTA的服务的已经启动
	private final byte SPOTAR_CMP_OK = 0x02;// 成功通知，成功的完成镜像更新和必要的重启启动
	private final byte SPOTAR_SRV_EXIT = 0x03;// 成功通知，SPOTA服务的退出

	private final byte SPOTAR_CRC_ERR = 0x04;// 错误通知，CRC校验是错误的
	private final byte SPOTAR_PATCH_LEN_ERR = 0x05;// 错误通知，镜像长度是错误的
	private final byte SPOTAR_EXT_MEM_WRITE_ERR = 0x06;// 错误通知，flash写入是错误的
	private final byte SPOTAR_INT_MEM_ERR = 0x07;// 错误通知，当进行更新操作时，申请内存错误
	private final byte SPOTAR_INVAL_MEM_TYPE = 0x08;// 错误通知，memory设备没有设定
	private final byte SPOTAR_APP_ERROR = 0x09;// 错误通知，应用程序错误

	private final byte SPOTAR_IMG_STARTED = 0x10;// 信息通知,镜像开始
	private final byte SPOTAR_INVAL_IMG_BANK = 0x11;// 错误通知,无效镜像的bank
	private final byte SPOTAR_INVAL_IMG_HDR = 0x12;// 错误通知,无效的镜像头
	private final byte SPOTAR_INVAL_IMG_SIZE = 0x13;// 错误通知,无效的镜像缓冲内存已满
	private final byte SPOTAR_INVAL_PRODUCT_HDR = 0x14;// 错误通知,无效的设备类型
	private final byte SPOTAR_SAME_IMG_ERR = 0x15;// 错误通知,相同的软件版本
	private final byte SPOTAR_EXT_MEM_READ_ERR = 0x16;// 错误通知,从内存读取失败

	/**
	 * suotaServiceWriteCharas searches only this service for every characteristic write or
	 * notification request.
	 */
	private final UUID SPOTA_SERVICE_UUID = UUID
			.fromString("0000fef5-0000-1000-8000-00805f9b34fb");

	/**
	 * Receives the memory-type bytes at the start and the end code in suotaWriteEnd.
	 */
	private final UUID SPOTA_MEM_DEV_UUID = UUID
			.fromString("8082caa8-41a6-4021-91c6-56f9b954cc34");
	private final UUID SPOTA_GPIO_MAP_UUID = UUID
			.fromString("724249f0-5ec3-4b5f-8804-42345af08651");

	/**
	 * Read once after the last block; its reply in onCharacteristicRead triggers suotaWriteEnd.
	 */
	private final UUID SPOTA_MEM_INFO_UUID = UUID
			.fromString("6c53db25-47a1-45fe-a022-7c92fb334fd4");

	/**
	 * Takes the 2-byte block length before each announced block.
	 */
	private final UUID SPOTA_PATCH_LEN_UUID = UUID
			.fromString("9d84b9a3-000c-49d8-9183-855b673fda31");
	/**
	 * Takes each chunk of image bytes.
	 */
	private final UUID SPOTA_PATCH_DATA_UUID = UUID
			.fromString("457871e8-d516-4ca1-9116-57d0b17b9cb2");

	/**
	 * Pin and address defaults. setSuotaSettings overwrites the ones for the chosen type, and
	 * suotaWriteMemGpioMap sends them.
	 */
	private int mI2cSclGpio = 0x02;
	private int mI2cSdaGpio = 0x03;
	private int mAddress = 0x50;
	private int mSpiCsGpio = 0x03;
	private int mSpiClkGpio = 0x00;
	private int mSpiMosiGpio = 0x06;
	private int mSpiMisoGpio = 0x05;
	private int mMemoryType = SPI_TYPE;

	/**
	 * Stays -1 until suotaWriteMemDev runs; each write step then sets its own stage so the next
	 * write-status callback can continue the chain.
	 */
	private int mSpotaWriteStatus = -1;
	private boolean readDataIsOver = false;

	/**
	 * An image of mImageDataLength bytes is sent in blocks of at most mBlockSize bytes;
	 * mBlockOffset is where the current block starts and mBlockLength is its size.
	 * setSuotaSettings may replace the 240.
	 */
	private int mBlockSize = 240;
	private int mBlockLength = 0;
	private int mBlockOffset = 0;
	private int mImageDataLength = 0;

	/**
	 * Chunk fields within the current block: at most 20 bytes per data write, with the offset
	 * counted from mBlockOffset. A 240-byte block takes 12 writes, at offsets 0, 20, ..., 220.
	 */
	private int mChunckSize = 20;
	private int mChunckLength = 0;
	private int mChunckOffset = 0;
	/**
	 * mIsLastChunk stops further chunk writes once the block's final chunk has gone out.
	 * mIsWriteLastLen records that the shorter length of the final block was already announced.
	 */
	private boolean mIsLastChunk = false;
	private boolean mIsWriteLastLen = false;

	/**
	 * Directory that broadcast file names are resolved against and that isInFilesDir checks.
	 */
	String filesDir = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/Meione/Update";

	/**
	 * Image bytes as ints in 0..255. checkSum patches them in place and appends one check byte,
	 * and the resulting size is the total that is sent.
	 */
	private ArrayList<Integer> mPatchData;

	/**
	 * 256-entry lookup table used by checkSum, indexed by the low byte of the running value XOR
	 * the current data byte.
	 */
	int[] crc32_tab = { 0x00000000, 0x77073096, 0xee0e612c, 0x990951ba,
			0x076dc419, 0x706af48f, 0xe963a535, 0x9e6495a3, 0x0edb8832,
			0x79dcb8a4, 0xe0d5e91e, 0x97d2d988, 0x09b64c2b, 0x7eb17cbd,
			0xe7b82d07, 0x90bf1d91, 0x1db71064, 0x6ab020f2, 0xf3b97148,
			0x84be41de, 0x1adad47d, 0x6ddde4eb, 0xf4d4b551, 0x83d385c7,
			0x136c9856, 0x646ba8c0, 0xfd62f97a, 0x8a65c9ec, 0x14015c4f,
			0x63066cd9, 0xfa0f3d63, 0x8d080df5, 0x3b6e20c8, 0x4c69105e,
			0xd56041e4, 0xa2677172, 0x3c03e4d1, 0x4b04d447, 0xd20d85fd,
			0xa50ab56b, 0x35b5a8fa, 0x42b2986c, 0xdbbbc9d6, 0xacbcf940,
			0x32d86ce3, 0x45df5c75, 0xdcd60dcf, 0xabd13d59, 0x26d930ac,
			0x51de003a, 0xc8d75180, 0xbfd06116, 0x21b4f4b5, 0x56b3c423,
			0xcfba9599, 0xb8bda50f, 0x2802b89e, 0x5f058808, 0xc60cd9b2,
			0xb10be924, 0x2f6f7c87, 0x58684c11, 0xc1611dab, 0xb6662d3d,
			0x76dc4190, 0x01db7106, 0x98d220bc, 0xefd5102a, 0x71b18589,
			0x06b6b51f, 0x9fbfe4a5, 0xe8b8d433, 0x7807c9a2, 0x0f00f934,
			0x9609a88e, 0xe10e9818, 0x7f6a0dbb, 0x086d3d2d, 0x91646c97,
			0xe6635c01, 0x6b6b51f4, 0x1c6c6162, 0x856530d8, 0xf262004e,
			0x6c0695ed, 0x1b01a57b, 0x8208f4c1, 0xf50fc457, 0x65b0d9c6,
			0x12b7e950, 0x8bbeb8ea, 0xfcb9887c, 0x62dd1ddf, 0x15da2d49,
			0x8cd37cf3, 0xfbd44c65, 0x4db26158, 0x3ab551ce, 0xa3bc0074,
			0xd4bb30e2, 0x4adfa541, 0x3dd895d7, 0xa4d1c46d, 0xd3d6f4fb,
			0x4369e96a, 0x346ed9fc, 0xad678846, 0xda60b8d0, 0x44042d73,
			0x33031de5, 0xaa0a4c5f, 0xdd0d7cc9, 0x5005713c, 0x270241aa,
			0xbe0b1010, 0xc90c2086, 0x5768b525, 0x206f85b3, 0xb966d409,
			0xce61e49f, 0x5edef90e, 0x29d9c998, 0xb0d09822, 0xc7d7a8b4,
			0x59b33d17, 0x2eb40d81, 0xb7bd5c3b, 0xc0ba6cad, 0xedb88320,
			0x9abfb3b6, 0x03b6e20c, 0x74b1d29a, 0xead54739, 0x9dd277af,
			0x04db2615, 0x73dc1683, 0xe3630b12, 0x94643b84, 0x0d6d6a3e,
			0x7a6a5aa8, 0xe40ecf0b, 0x9309ff9d, 0x0a00ae27, 0x7d079eb1,
			0xf00f9344, 0x8708a3d2, 0x1e01f268, 0x6906c2fe, 0xf762575d,
			0x806567cb, 0x196c3671, 0x6e6b06e7, 0xfed41b76, 0x89d32be0,
			0x10da7a5a, 0x67dd4acc, 0xf9b9df6f, 0x8ebeeff9, 0x17b7be43,
			0x60b08ed5, 0xd6d6a3e8, 0xa1d1937e, 0x38d8c2c4, 0x4fdff252,
			0xd1bb67f1, 0xa6bc5767, 0x3fb506dd, 0x48b2364b, 0xd80d2bda,
			0xaf0a1b4c, 0x36034af6, 0x41047a60, 0xdf60efc3, 0xa867df55,
			0x316e8eef, 0x4669be79, 0xcb61b38c, 0xbc66831a, 0x256fd2a0,
			0x5268e236, 0xcc0c7795, 0xbb0b4703, 0x220216b9, 0x5505262f,
			0xc5ba3bbe, 0xb2bd0b28, 0x2bb45a92, 0x5cb36a04, 0xc2d7ffa7,
			0xb5d0cf31, 0x2cd99e8b, 0x5bdeae1d, 0x9b64c2b0, 0xec63f226,
			0x756aa39c, 0x026d930a, 0x9c0906a9, 0xeb0e363f, 0x72076785,
			0x05005713, 0x95bf4a82, 0xe2b87a14, 0x7bb12bae, 0x0cb61b38,
			0x92d28e9b, 0xe5d5be0d, 0x7cdcefb7, 0x0bdbdf21, 0x86d3d2d4,
			0xf1d4e242, 0x68ddb3f8, 0x1fda836e, 0x81be16cd, 0xf6b9265b,
			0x6fb077e1, 0x18b74777, 0x88085ae6, 0xff0f6a70, 0x66063bca,
			0x11010b5c, 0x8f659eff, 0xf862ae69, 0x616bffd3, 0x166ccf45,
			0xa00ae278, 0xd70dd2ee, 0x4e048354, 0x3903b3c2, 0xa7672661,
			0xd06016f7, 0x4969474d, 0x3e6e77db, 0xaed16a4a, 0xd9d65adc,
			0x40df0b66, 0x37d83bf0, 0xa9bcae53, 0xdebb9ec5, 0x47b2cf7f,
			0x30b5ffe9, 0xbdbdf21c, 0xcabac28a, 0x53b39330, 0x24b4a3a6,
			0xbad03605, 0xcdd70693, 0x54de5729, 0x23d967bf, 0xb3667a2e,
			0xc4614ab8, 0x5d681b02, 0x2a6f2b94, 0xb40bbe37, 0xc30c8ea1,
			0x5a05df1b, 0x2d02ef8d };

	public SuotaUpdateActivity() {
	}

	Handler handler = new Handler();
	/**
	 * Re-posts itself every second on handler and raises pcm each time, until checkSum removes it.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			pcm++;
			handler.postDelayed(this, 1000);
		}
	};

	/**
	 * Requests a read of the first characteristic matching chara_uuid inside any service matching
	 * serv_uuid, comparing UUIDs as strings. The value comes back later through
	 * onCharacteristicRead; nothing happens when the service list is null or nothing matches.
	 */
	private void readChara(UUID serv_uuid, UUID chara_uuid) {
		if (mBluetoothLeService == null)
			return;
		if (mBluetoothLeService == null) {
			Log.i("pcm_PcmAdminReceiver", "readChara,mBluetoothLeService = null");
			return;
		}

		List<BluetoothGattService> bluetoothGattServices = mBluetoothLeService
				.getSupportedGattServices();
		if (bluetoothGattServices == null) {
			Log.i("pcm_PcmAdminReceiver",
					"readChara,bluetoothGattServices = null");
			return;
		}

		for (int i = 0; i < bluetoothGattServices.size(); i++) {
			BluetoothGattService bluetoothGattService = bluetoothGattServices
					.get(i);
			if (bluetoothGattService.getUuid().toString()
					.equals(serv_uuid.toString())) {
				int size = bluetoothGattService.getCharacteristics().size();
				for (int j = 0; j < size; j++) {

					BluetoothGattCharacteristic bluetoothGattCharacteristic = bluetoothGattService
							.getCharacteristics().get(j);
					if (bluetoothGattCharacteristic.getUuid().toString()
							.equals(chara_uuid.toString())) {
						if (mBluetoothLeService != null) {
							mBluetoothLeService
									.readCharacteristic(bluetoothGattCharacteristic);
						} else {
							Log.i("pcm_PcmAdminReceiver",
									"readChara,mBluetoothLeService = null");
						}
						break;
					}
				}
			}
		}
	}

	/**
	 * True when the current chunk ends exactly at the block end, e.g. offset 220 plus length 20 in
	 * a 240-byte block.
	 */
	private boolean isLastChunk() {
		if (mChunckOffset + mChunckLength == mBlockLength)
			return true;
		else
			return false;
	}

	/**
	 * Builds the 4-byte pin map for the current memory type: SDA, SCL, address and zero for I2C,
	 * or CLK, CS, MOSI, MISO for SPI, which with the defaults is 00 03 06 05. The stage is set
	 * before the write so that the write-status callback goes on to the patch length.
	 */
	private void suotaWriteMemGpioMap() {
		byte[] mem_gpio_map = new byte[4];
		if (mMemoryType == I2C_TYPE) {
			mem_gpio_map[0] = (byte) mI2cSdaGpio;
			mem_gpio_map[1] = (byte) mI2cSclGpio;
			mem_gpio_map[2] = (byte) mAddress;
			mem_gpio_map[3] = 0x00;
		} else if (mMemoryType == SPI_TYPE) {
			mem_gpio_map[0] = (byte) mSpiClkGpio;
			mem_gpio_map[1] = (byte) mSpiCsGpio;
			mem_gpio_map[2] = (byte) mSpiMosiGpio;
			mem_gpio_map[3] = (byte) mSpiMisoGpio;
		} else {
			mem_gpio_map[0] = 0;
			mem_gpio_map[1] = 0;
			mem_gpio_map[2] = 0;
			mem_gpio_map[3] = 0;
		}
		mSpotaWriteStatus = SPOTA_WRITE_GPIO_MAP;

		String tmpString = "";
		// The log string lists bytes from index 3 down to 0, so the last byte is printed first.
		for (int i = mem_gpio_map.length - 1; i > -1; i--) {
			if (mem_gpio_map[i] < 0x10)
				tmpString += "0"
						+ Integer.toHexString(mem_gpio_map[i]);
			else
				tmpString += Integer.toHexString(mem_gpio_map[i]);
		}
		Log.i("name_pcm_pcm", "spotaWriteGpioMap,mem_gpio_map=0x" + tmpString);
		suotaServiceWriteCharas(SPOTA_GPIO_MAP_UUID, mem_gpio_map, true);
	}

	/**
	 * Sends the length low byte first: 240 becomes F0 00 and 40 becomes 28 00, and bits above 16
	 * are dropped. The stage becomes PATH_LEN, so the next successful write starts the chunks of
	 * that block.
	 */
	private void suotaWriteDataLen(int datalen) {
		byte[] len = new byte[2];
		len[0] = (byte) (datalen & 0x000000ff);
		len[1] = (byte) ((datalen >> 8) & 0xff);

		suotaServiceWriteCharas(SPOTA_PATCH_LEN_UUID, len, true);
		mSpotaWriteStatus = SPOTA_WRITE_PATH_LEN;
		Log.i("pcm_PcmAdminReceiver", "writeSuotaDataLen,datalen=" + datalen);
	}

	/**
	 * Called after the device confirmed the current block. It sets the progress bar to the bytes
	 * done and sizes the new block as the smaller of mBlockSize and what remains. With 1000 bytes,
	 * offset 720 and length 240 become offset 960 and length 40; one more call gives offset 1000
	 * and length 0.
	 */
	private void nextBlock() {
		mBlockOffset = mBlockOffset + mBlockLength;
		Log.i("pcm_PcmAdminReceiver", "------------------offset:"
				+ mBlockOffset);
		progressBar.setProgress(mBlockOffset);
		mBlockLength = mImageDataLength - mBlockOffset > mBlockSize ? mBlockSize
				: mImageDataLength - mBlockOffset;
	}

	/**
	 * True when the current block ends at the image end, including the zero-length block at offset
	 * mImageDataLength.
	 */
	private boolean isLastBlock() {
		if (mBlockOffset + mBlockLength == mImageDataLength)
			return true;
		else
			return false;
	}

	/**
	 * Sends mChunckLength bytes starting at mBlockOffset + mChunckOffset, then calls nextChunk.
	 * That way the offset and length fields already describe the following chunk when the write
	 * callback checks isLastChunk.
	 */
	private void suotaWriteChunk() {
		byte[] data = new byte[mChunckLength];
		for (int i = 0; i < data.length; i++) {
			int tmp = mPatchData.get(mBlockOffset + mChunckOffset + i);
			data[i] = (byte) tmp;
		}
		// Hex dump of the chunk, used only for the log.
		StringBuilder stringBuilder = null;
		if (data != null && data.length > 0) {
			stringBuilder = new StringBuilder(data.length);
			for (byte byteChar : data)
				stringBuilder.append(String.format("%02X ", byteChar));
		}
		Log.d("pcm_lowspp_up", "onCharacteristicChanged: "
				+ stringBuilder.toString());

		suotaServiceWriteCharas(SPOTA_PATCH_DATA_UUID, data, true);
		mSpotaWriteStatus = SPOTA_WRITE_PATH_DATA;
		nextChunk();
	}

	/**
	 * Advances within the block, with a new length of at most mChunckSize. In a 240-byte block,
	 * offset 220 and length 20 become offset 240 and length 0.
	 */
	private void nextChunk() {
		mChunckOffset = mChunckOffset + mChunckLength;
		mChunckLength = mBlockLength - mChunckOffset > mChunckSize ? mChunckSize
				: mBlockLength - mChunckOffset;
	}

	/**
	 * Locks portrait, keeps the screen on, reads device details from the intent, registers the
	 * file broadcast receiver and binds BluetoothLeService; the connection itself starts in
	 * mServiceConnection.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// 不允许屏幕旋转
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// 保持屏幕常亮
		super.onCreate(savedInstanceState);

		setContentView(R.layout.suota_main);

		// titlebar
		topTxt = (TextView) findViewById(R.id.txt_linear);
		onBackLinear = (LinearLayout) findViewById(R.id.LL_back);

		topTxt.setText(getString(R.string.my_device));

		onBackLinear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		final Intent intent = getIntent();
		mDeviceName = intent.getStringExtra(EXTRAS_DEVICE_NAME);
		mDeviceAddress = intent.getStringExtra(EXTRAS_DEVICE_ADDRESS);
		mDeviceFirmware = intent.getStringExtra(EXTRAS_DEVICE_FIRMWARE);
		power = intent.getIntExtra(EXTRAS_DEVICE_POWER, 0);
		// Listens for action "SuotaUpdateActivity"; onDestroy unregisters it.
		registerReceiver(mUpdateReceiver, new IntentFilter(
				"SuotaUpdateActivity"));

		device_name = (TextView) findViewById(R.id.device_name);
		device_name.setText(mDeviceName);
		device_mac = (TextView) findViewById(R.id.device_mac);
		device_mac.setText(mDeviceAddress);
		device_version = (TextView) findViewById(R.id.device_version);
		device_version.setText(mDeviceFirmware);

		tv_power = (TextView) findViewById(R.id.tv_power);
		tv_power.setText(power + "%");

		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		pb_loading = (ProgressBar) findViewById(R.id.pb_loading);

		Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
		// BIND_AUTO_CREATE creates the service if needed; onServiceConnected then connects to
		// mDeviceAddress.
		bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);

		device_list_firmware = (LinearLayout) findViewById(R.id.device_list_firmware);
		device_list_firmware.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// DateUtils.dayToMillis turns the firmware string into a long, which is passed
				// with true to the update check; a ParseException only prints a stack trace.
				try {
					long times = DateUtils.dayToMillis(mDeviceFirmware);
					UpdateFirmware.getUpdateManager().checkFirmwareUpdate(
							SuotaUpdateActivity.this, true, times);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		});

		iv_blestatus = (ImageView) findViewById(R.id.iv_conn);

	}

	/**
	 * Starts a transfer. It clears mIsWriteLastLen, sets the progress maximum to the byte count
	 * including the appended check byte, and sends the first write.
	 */
	private void suotaUpdateStart() {
		mIsWriteLastLen = false;
		progressBar.setMax(mPatchData.size());
		progressBar.setVisibility(View.VISIBLE);
		suotaWriteMemDev();
	}

	/**
	 * First write of the chain. Byte 3 holds 0x12 for I2C, 0x13 for SPI or 0 otherwise, and the
	 * other bytes are 0; the stage is set first so the write callback goes on to the GPIO map.
	 */
	private void suotaWriteMemDev() {
		byte[] mem_dev = new byte[4];
		mSpotaWriteStatus = SPOTA_WRITE_MEM_DEV;

		if (mMemoryType == I2C_TYPE) {
			mem_dev[3] = 0x12;
		} else if (mMemoryType == SPI_TYPE) {
			mem_dev[3] = 0x13;
		} else {
			mem_dev[3] = 0x00;
		}

		mem_dev[0] = 0x00;
		mem_dev[2] = 0x00;
		mem_dev[1] = 0x00;

		String tmpString = "";
		for (int i = mem_dev.length - 1; i > -1; i--) {
			if (mem_dev[i] < 0x10)
				tmpString += "0"
						+ Integer.toHexString(mem_dev[i]);
			else
				tmpString += Integer.toHexString(mem_dev[i]);
		}
		Log.i("name_pcm_pcm", "spotaWriteMemDev,mem_dev=0x" + tmpString);

		suotaServiceWriteCharas(SPOTA_MEM_DEV_UUID, mem_dev, true);

	}

	/**
	 * Looks up chara_uuid only inside the SPOTA_SERVICE_UUID service. With isWrite true it sets
	 * data as the value and writes it, and the result is expected in onCharacteristicWriteStatus.
	 * With false it enables notifications and ignores data, so null is accepted there. If the
	 * service or characteristic is missing, nothing is written.
	 */
	private void suotaServiceWriteCharas(UUID chara_uuid, byte[] data,
			boolean isWrite) {
		Log.i("pcm_PcmAdminReceiver",
				"writeChara,Start suotaServiceWriteCharas()");
		if (mBluetoothLeService == null) {
			Log.i("pcm_PcmAdminReceiver",
					"writeChara,mBluetoothLeService = null");
			return;
		}

		List<BluetoothGattService> bluetoothGattServices = mBluetoothLeService
				.getSupportedGattServices();
		if (bluetoothGattServices == null) {
			Log.i("pcm_PcmAdminReceiver",
					"writeChara,bluetoothGattServices = null");
			return;
		}

		for (int i = 0; i < bluetoothGattServices.size(); i++) {
			Log.i("pcm_PcmAdminReceiver", "writeChara,i=" + i);
			BluetoothGattService bluetoothGattService = bluetoothGattServices
					.get(i);
			if (bluetoothGattService.getUuid().toString()
					.equals(SPOTA_SERVICE_UUID.toString())) {
				int size = bluetoothGattService.getCharacteristics().size();
				for (int j = 0; j < size; j++) {

					BluetoothGattCharacteristic bluetoothGattCharacteristic = bluetoothGattService
							.getCharacteristics().get(j);
					if (bluetoothGattCharacteristic.getUuid().toString()
							.equals(chara_uuid.toString())) {
						if (isWrite) {
							Log.i("pcm_PcmAdminReceiver",
									"writeChara,isWrite=true");
							if (mBluetoothLeService != null) {
								bluetoothGattCharacteristic.setValue(data);
								mBluetoothLeService
										.writeCharacteristic(bluetoothGattCharacteristic);
							} else {
								Log.i("pcm_PcmAdminReceiver",
										"writeChara,mBluetoothLeService = null");
							}
						} else {
							Log.i("pcm_PcmAdminReceiver",
									"writeChara,isWrite=flase");
							mBluetoothLeService.setCharacteristicNotification(
									bluetoothGattCharacteristic, true);
						}
						break;
					}

				}
			}
		}

	}

	/**
	 * Loads the image named by path. It rejects names not ending in ".img", reads every byte,
	 * patches the data with checkSum and applies the fixed SPI settings; if those parse, it
	 * deletes the file and starts the transfer. An IOException ends here with no transfer.
	 */
	private void suotaReadImageData(String path) {
		// 读取SD卡中文件资源
		if (!path.substring(path.length() - 4, path.length()).equals(".img")) {
			Toast.makeText(getApplicationContext(), R.string.select_file_is_not_img,
					Toast.LENGTH_SHORT).show();
			pb_loading.setVisibility(View.GONE);
			return;
		}
		File file = new File(path);
		Log.i("pcm_PcmAdminReceiver", "readSuotaImageData,file=" + file);
		mPatchData = new ArrayList<Integer>();

		try {
			InputStream in = new FileInputStream(file);
			byte[] tempbytes = new byte[1];
			int tmp = 0;

			// Reads one byte per call; masking with 0xFF stores 0..255 instead of negative values.
			while (in.read(tempbytes) != -1) {
				tmp = tempbytes[0] & 0xFF;
				mPatchData.add(tmp);
			}

			in.close();

		} catch (IOException e) {
			e.printStackTrace();
			return;
		}

		checkSum(mPatchData);
		Log.i("pcm_PcmAdminReceiver", "readSuotaImageData,imageData.size()="
				+ mPatchData.size());

		// Fixed settings. Once parsed they give the same pins as the field defaults and a 240-byte
		// block.
		String mSettings = "spi:clk=0x00,cs=0x03,mosi=0x06,miso=0x05,blocksize=240";
		boolean result = setSuotaSettings(mSettings);
		if (result == false) {
			Log.i("pcm_PcmAdminReceiver",
					"--------------set_the_setting_ini_err-----------");
		} else {
			readDataIsOver = true;
			// The file is deleted once its bytes are in memory, so another run needs a new
			// download.
			file.delete();
			suotaUpdateStart();
		}
	}

	/**
	 * Patches data in place before sending. It writes the device address into indices 1048 to
	 * 1053, computes a 4-byte value over indices 64 onward with crc32_tab, stores that value at
	 * indices 8 to 11, then appends the XOR of all bytes. It needs at least 12 bytes, and six
	 * address values if the image reaches index 1048.
	 */
	private void checkSum(ArrayList<Integer> data) {
		byte crc_code = 0;
		int tmp = 0;
		byte[] crc_32bit = { (byte) 0xffffffff, (byte) 0xffffffff,
				(byte) 0xffffffff, (byte) 0xffffffff };

		Log.i("name_pcm_pcm", "in crc_code");
		ArrayList<Integer> btAddressArrayList = handlerBTaddress();
		for (int i = 0; i < btAddressArrayList.size(); i++) {
			Log.i("name_pcm_pcm", "bt:"
					+ String.valueOf(btAddressArrayList.get(i)));
		}

		for (int i = 0; i < data.size(); i++) {
			// Indices 1048..1053 take the address list in reverse, since 6 - (i - 1047) runs from
			// 5 down to 0. For AA:BB:CC:DD:EE:FF, index 1048 gets 0xFF and 1053 gets 0xAA. The
			// patched byte then feeds the computation below.
			if (i > 1047 && i < 1054) {
				tmp = btAddressArrayList.get(6 - (i - 1047));
				data.set(i, tmp);
			}

			tmp = data.get(i);

			// The first 64 bytes are left out, so the 4 bytes later stored at indices 8 to 11
			// never affect the value.
			if (i > 63) {
				byte[] crt = new byte[4];
				// The running value is kept as four bytes, with crc_32bit[0] lowest. Each step
				// looks up the table entry for (low byte XOR data byte), shifts the running bytes
				// down one place with a zero on top, and XORs in the entry's four bytes.
				crt[0] = (byte) ((crc32_tab[(crc_32bit[0] ^ tmp) & 0xff] >> 0) & 0x00ff);
				crt[1] = (byte) ((crc32_tab[(crc_32bit[0] ^ tmp) & 0xff] >> 8) & 0x00ff);
				crt[2] = (byte) ((crc32_tab[(crc_32bit[0] ^ tmp) & 0xff] >> 16) & 0x00ff);
				crt[3] = (byte) ((crc32_tab[(crc_32bit[0] ^ tmp) & 0xff] >> 24) & 0x00ff);
				crc_32bit[0] = (byte) ((crc_32bit[1]) & 0x00ff);
				crc_32bit[1] = (byte) ((crc_32bit[2]) & 0x00ff);
				crc_32bit[2] = (byte) ((crc_32bit[3]) & 0x00ff);
				crc_32bit[3] = 0;
				crc_32bit[0] = (byte) ((crc_32bit[0]) & 0x000000ff ^ crt[0]
						& 0x000000ff & 0x000000ff);

				crc_32bit[1] = (byte) ((crc_32bit[1]) & 0x000000ff ^ crt[1]
						& 0x000000ff & 0x000000ff);

				crc_32bit[2] = (byte) ((crc_32bit[2]) & 0x000000ff ^ crt[2]
						& 0x000000ff & 0x000000ff);

				crc_32bit[3] = (byte) ((crc_32bit[3]) & 0x000000ff ^ crt[3]
						& 0x000000ff & 0x000000ff);
			}
		}

		Log.i("name_pcm_pcm",
				"crc_code=0x" + Integer.toHexString(crc_code));
		{
			// The final step inverts every bit of each byte; the start value was all ones.
			crc_32bit[0] = (byte) ((byte) (crc_32bit[0] ^ 0xffffffff) & 0x00ff);
			crc_32bit[1] = (byte) ((byte) (crc_32bit[1] ^ 0xffffffff) & 0x00ff);
			crc_32bit[2] = (byte) ((byte) (crc_32bit[2] ^ 0xffffffff) & 0x00ff);
			crc_32bit[3] = (byte) ((byte) (crc_32bit[3] ^ 0xffffffff) & 0x00ff);
		}

		Log.i("name_pcm_pcm",
				"crc_32bit[0]=0x"
						+ Integer.toHexString(crc_32bit[0]));

		Log.i("name_pcm_pcm",
				"crc_32bit[1]=0x"
						+ Integer.toHexString(crc_32bit[1]));
		Log.i("name_pcm_pcm",
				"crc_32bit[2]=0x"
						+ Integer.toHexString(crc_32bit[2]));
		Log.i("name_pcm_pcm",
				"crc_32bit[3]=0x"
						+ Integer.toHexString(crc_32bit[3]));

		// Stores the value low byte first at indices 8 to 11.
		for (int i = 0; i < 4; i++) {
			tmp = (int) (crc_32bit[i] & 0x000000ff);
			data.set(i + 8, tmp);
		}

		crc_code = 0x00;

		// XOR of every byte, including the four just stored. It is added as the last element, so
		// the sent image is one byte longer than the file.
		for (int i = 0; i < data.size(); i++) {
			tmp = data.get(i);
			crc_code = (byte) ((byte) tmp ^ crc_code);
		}

		tmp = crc_code & 0x000000ff;

		Log.i("pcm_crc_code", "crc_code=" + crc_code);
		Log.i("pcm_crc_code", "crc_code=0x" + tmp);

		data.add(tmp);

		handler.removeCallbacks(runnable);
	}

	/**
	 * Turns mDeviceAddress into a list of byte values in written order. Appending ":" puts a colon
	 * after the last octet too, and each colon yields the two characters before it, so
	 * AA:BB:CC:DD:EE:FF gives six values. Each octet must be exactly two characters.
	 */
	private ArrayList<Integer> handlerBTaddress() {
		String tmpValue = mDeviceAddress + ":";
		String itemValue = null;

		int tmp = 0;
		ArrayList<Integer> writeArrayList = new ArrayList<Integer>();
		while (tmpValue.indexOf(":") != -1) {
			itemValue = tmpValue.substring(
					tmpValue.indexOf(":") - 2, tmpValue.indexOf(":"));
			tmpValue = tmpValue.substring(tmpValue.indexOf(":") + 1);

			if (itemValue.indexOf("a") == -1 && itemValue.indexOf("b") == -1
					&& itemValue.indexOf("c") == -1
					&& itemValue.indexOf("d") == -1
					&& itemValue.indexOf("e") == -1
					&& itemValue.indexOf("f") == -1
					&& itemValue.indexOf("A") == -1
					&& itemValue.indexOf("B") == -1
					&& itemValue.indexOf("C") == -1
					&& itemValue.indexOf("D") == -1
					&& itemValue.indexOf("E") == -1
					&& itemValue.indexOf("F") == -1) {
				// Without hex letters, each character is parsed as a decimal digit: "12" gives (1
				// << 4) | 2 = 0x12.
				tmp = (Integer.parseInt(itemValue.substring(0, 1)) << 4)
						| Integer.parseInt(itemValue.substring(1, 2));
			} else {
				// With a letter, the high and low characters are mapped separately: "3A" gives 3
				// << 4, then | 10, which is 0x3A.
				if (itemValue.substring(0, 1).equals("a")
						|| itemValue.substring(0, 1).equals("A"))
					tmp = 10 << 4;
				else if (itemValue.substring(0, 1).equals("b")
						|| itemValue.substring(0, 1).equals("B"))
					tmp = 11 << 4;
				else if (itemValue.substring(0, 1).equals("c")
						|| itemValue.substring(0, 1).equals("C"))
					tmp = 12 << 4;
				else if (itemValue.substring(0, 1).equals("d")
						|| itemValue.substring(0, 1).equals("D"))
					tmp = 13 << 4;
				else if (itemValue.substring(0, 1).equals("e")
						|| itemValue.substring(0, 1).equals("E"))
					tmp = 14 << 4;
				else if (itemValue.substring(0, 1).equals("f")
						|| itemValue.substring(0, 1).equals("F"))
					tmp = 15 << 4;
				else
					tmp = Integer.parseInt(itemValue.substring(0, 1)) << 4;

				if (itemValue.substring(1, 2).equals("a")
						|| itemValue.substring(1, 2).equals("A"))
					tmp |= 10;
				else if (itemValue.substring(1, 2).equals("b")
						|| itemValue.substring(1, 2).equals("B"))
					tmp |= 11;
				else if (itemValue.substring(1, 2).equals("c")
						|| itemValue.substring(1, 2).equals("C"))
					tmp |= 12;
				else if (itemValue.substring(1, 2).equals("d")
						|| itemValue.substring(1, 2).equals("D"))
					tmp |= 13;
				else if (itemValue.substring(1, 2).equals("e")
						|| itemValue.substring(1, 2).equals("E"))
					tmp |= 14;
				else if (itemValue.substring(1, 2).equals("f")
						|| itemValue.substring(1, 2).equals("F"))
					tmp |= 15;
				else
					tmp |= Integer.parseInt(itemValue.substring(1, 2));
			}

			writeArrayList.add(tmp);
		}

		return writeArrayList;
	}

	/**
	 * Parses "type:key=0xNN,...,blocksize=N" for type i2c or spi and stores the memory type, pin
	 * values and block size. Each NN is two characters, each read as one decimal digit, so a
	 * letter there throws NumberFormatException. blocksize is read to the end of the string, so it
	 * must come last. Returns true only if every field was set; no colon, an unknown type, a
	 * missing key or a bad block size gives false.
	 */
	private boolean setSuotaSettings(String settings) {
		boolean ret = false;

		Log.i("pcm_PcmAdminReceiver", "setSuotaSettings,Settings=" + settings);

		if (settings.indexOf(":") != -1) {
			String type = settings.substring(0, settings.indexOf(":"));
			if (type.equals("i2c")) {
				if (settings.indexOf("scl=0x") == -1
						|| settings.indexOf("sda=0x") == -1
						|| settings.indexOf("blocksize=") == -1
						|| settings.indexOf("address=") == -1) {
					Log.i("pcm_PcmAdminReceiver",
							"setSuotaSettings,type=i2c,the string is err!");
					return ret;
				}

				mMemoryType = I2C_TYPE;
				// +6 skips "scl=0x" and leaves the two digits; "12" becomes (1 << 4) | 2 = 0x12.
				String tmp = settings.substring(settings.indexOf("scl=0x") + 6,
						settings.indexOf("scl=0x") + 8);
				String tmp1 = tmp.substring(0, 1);
				String tmp2 = tmp.substring(1, 2);
				mI2cSclGpio = (Integer.parseInt(tmp1) << 4)
						| Integer.parseInt(tmp2);
				tmp = settings.substring(settings.indexOf("sda=0x") + 6,
						settings.indexOf("sda=0x") + 8);
				tmp1 = tmp.substring(0, 1);
				tmp2 = tmp.substring(1, 2);
				mI2cSdaGpio = (Integer.parseInt(tmp1) << 4)
						| Integer.parseInt(tmp2);
				tmp = settings.substring(
						settings.indexOf("address=0x") + 10,
						settings.indexOf("address=0x") + 12);
				tmp1 = tmp.substring(0, 1);
				tmp2 = tmp.substring(1, 2);
				mAddress = (Integer.parseInt(tmp1) << 4)
						| Integer.parseInt(tmp2);
				tmp = settings.substring(settings.indexOf("blocksize=") + 10,
						settings.length());
				try {
					mBlockSize = Integer.parseInt(tmp);
				} catch (Exception e) {
					mBlockSize = 240;
					Log.i("pcm_PcmAdminReceiver",
							"setSuotaSettings,type=i2c,the mBlockSize string is err!");
					return ret;
				}
			} else if (type.equals("spi")) {
				if (settings.indexOf("blocksize=") == -1
						|| settings.indexOf("clk=0x") == -1
						|| settings.indexOf("cs=0x") == -1
						|| settings.indexOf("miso=0x") == -1
						|| settings.indexOf("mosi=0x") == -1) {
					Log.i("pcm_PcmAdminReceiver",
							"setSuotaSettings,type=spi,the string is err!");
					return ret;
				}

				mMemoryType = SPI_TYPE;
				String tmp = settings.substring(settings.indexOf("clk=0x") + 6,
						settings.indexOf("clk=0x") + 8);
				String tmp1 = tmp.substring(0, 1);
				String tmp2 = tmp.substring(1, 2);
				mSpiClkGpio = (Integer.parseInt(tmp1) << 4)
						| Integer.parseInt(tmp2);
				// "cs=0x" is one character shorter than the other keys, hence +5 and +7.
				tmp = settings.substring(settings.indexOf("cs=0x") + 5,
						settings.indexOf("cs=0x") + 7);
				tmp1 = tmp.substring(0, 1);
				tmp2 = tmp.substring(1, 2);
				mSpiCsGpio = (Integer.parseInt(tmp1) << 4)
						| Integer.parseInt(tmp2);
				tmp = settings.substring(settings.indexOf("mosi=0x") + 7,
						settings.indexOf("mosi=0x") + 9);
				tmp1 = tmp.substring(0, 1);
				tmp2 = tmp.substring(1, 2);
				mSpiMosiGpio = (Integer.parseInt(tmp1) << 4)
						| Integer.parseInt(tmp2);
				tmp = settings.substring(settings.indexOf("miso=0x") + 7,
						settings.indexOf("miso=0x") + 9);
				tmp1 = tmp.substring(0, 1);
				tmp2 = tmp.substring(1, 2);
				mSpiMisoGpio = (Integer.parseInt(tmp1) << 4)
						| Integer.parseInt(tmp2);

				tmp = settings.substring(settings.indexOf("blocksize=") + 10,
						settings.length());
				try {
					mBlockSize = Integer.parseInt(tmp);
				} catch (Exception e) {
					// A bad block size restores 240 and returns false.
					mBlockSize = 240;
					Log.i("pcm_PcmAdminReceiver",
							"setSuotaSettings,type=spi,the mBlockSize string is err!");
					return ret;
				}

				Log.i("pcm_PcmAdminReceiver",
						"setSuotaSettings,mSpiClkGpio=" + mSpiClkGpio
								+ ",mSpiCsGpio=" + mSpiCsGpio + ",mSpiMosiGpio="
								+ mSpiMosiGpio + ",mSpiMisoGpio="
								+ mSpiMisoGpio + ",mBlockSize=" + mBlockSize);
			} else {
				Log.i("pcm_PcmAdminReceiver",
						"setSuotaSettings,type=null,the string is err!");
				return ret;
			}
			ret = true;
		}

		return ret;
	}

	/**
	 * Handles a status notification by its first byte; 0x15 also shows an extra toast. Error
	 * codes, SRV_EXIT, CRC_ERR and PATCH_LEN_ERR go to updateHandler, which reports failure. The
	 * code sent is the hex text read as decimal, so 0x13 arrives as 13. CMP_OK during the data
	 * stage advances the transfer.
	 */
	@Override
	public void onSuotaServiceStatusChange(
			BluetoothGattCharacteristic characteristic) {
		byte[] value = characteristic.getValue();
		int tmp = value[0] & 0xff;
		Log.i("pcm_PcmAdminReceiver", "------------------------Value:" + tmp);
		String vString = Integer.toHexString(tmp);
		if ("15".equals(vString)) {
			Toast.makeText(getBaseContext(), "Upgrade is wrong!",
					Toast.LENGTH_SHORT).show();
		}
		Log.i("name_pcm_pcm", "onSpotaServiceStatusChange=0x" + vString);
		Log.i("name_pcm_pcm", "pcm=" + pcm);
		Log.i("pcm_PcmAdminReceiver", "mSpotaWriteStatus=" + mSpotaWriteStatus);

		// value[0] is a signed byte compared with the byte constants. Codes without a case, such
		// as CMP_OK and IMG_STARTED, pass through to the checks below.
		switch (value[0]) {
		case SPOTAR_SRV_EXIT:
		case SPOTAR_CRC_ERR:
		case SPOTAR_PATCH_LEN_ERR:
			Log.i("pcm_PcmAdminReceiver", "status=" + vString);
			updateHandler.sendEmptyMessage(Integer.parseInt(vString));
			break;
		case SPOTAR_EXT_MEM_WRITE_ERR:
		case SPOTAR_INT_MEM_ERR:
		case SPOTAR_INVAL_MEM_TYPE:
		case SPOTAR_APP_ERROR:
		case SPOTAR_INVAL_IMG_BANK:
		case SPOTAR_INVAL_IMG_HDR:
		case SPOTAR_INVAL_IMG_SIZE:
		case SPOTAR_INVAL_PRODUCT_HDR:
		case SPOTAR_SAME_IMG_ERR:
		case SPOTAR_EXT_MEM_READ_ERR:
			Log.i("pcm_PcmAdminReceiver", "Error,errcode=" + vString);
			updateHandler.sendEmptyMessage(Integer.parseInt(vString));
			break;
		}

		if (tmp == SPOTAR_IMG_STARTED) {

		} else if (tmp == SPOTAR_CMP_OK) {
			// CMP_OK counts only while data is being sent, meaning the device has taken the whole
			// current block.
			if (mSpotaWriteStatus == SPOTA_WRITE_PATH_DATA) {
				nextBlock();
				// For the final block, its shorter length is announced first, and that PATH_LEN
				// write callback starts the chunks. The CMP_OK after that block moves to offset
				// mImageDataLength with length 0, which is also last, and this time reads the
				// memory-info characteristic. With 1000 bytes: blocks at 0, 240, 480 and 720, then
				// length 40 announced at 960, then the read.
				if (isLastBlock()) {
					if (mIsWriteLastLen == false) {
						mIsWriteLastLen = true;
						suotaWriteDataLen(mBlockLength);
					} else
						readChara(SPOTA_SERVICE_UUID, SPOTA_MEM_INFO_UUID);
				} else {
					// Middle block of the same length as before, so no new length write is needed;
					// the chunk state is reset and the first chunk is sent directly.
					mIsLastChunk = false;
					mChunckOffset = 0;
					mChunckLength = mBlockLength - mChunckOffset > mChunckSize ? mChunckSize
							: mBlockLength - mChunckOffset;
					Log.i("name_pcm_pcm", "onSuotaServiceStatusChange"
							+ " mBlockLength=" + mBlockLength
							+ ",mBlockOffset=" + mBlockOffset);
					Log.i("name_pcm_pcm", "pcm_fffffffff=" + pcm);
					suotaWriteChunk();
				}
			}
		}

	}

	/**
	 * Continues the chain after each successful write, using the stage the last write set. MEM_DEV
	 * leads to the GPIO map, GPIO_MAP to the first length and block setup, PATH_LEN to the first
	 * chunk, PATH_DATA to the next chunk until the block's last one, and SUCESS to a toast.
	 */
	@Override
	public void onCharacteristicWriteStatus(int status) {
		Log.i("pcm_PcmAdminReceiver", "status=" + status);

		if (status == BluetoothGatt.GATT_SUCCESS) {
			if (mSpotaWriteStatus == SPOTA_WRITE_MEM_DEV) {
				suotaWriteMemGpioMap();
			} else if (mSpotaWriteStatus == SPOTA_WRITE_GPIO_MAP) {
				// Announces a full block length, then sets up the first block: offset 0, total
				// from mPatchData, and length the smaller of mBlockSize and the total.
				suotaWriteDataLen(mBlockSize);
				mBlockOffset = 0;
				mImageDataLength = mPatchData.size();
				mBlockLength = mImageDataLength - mBlockOffset > mBlockSize ? mBlockSize
						: mImageDataLength - mBlockOffset;
			} else if (mSpotaWriteStatus == SPOTA_WRITE_PATH_LEN) {
				// Starts the block's chunks. A block of 20 bytes or fewer is marked last at once,
				// so its single write ends the chunk loop.
				mChunckOffset = 0;
				mChunckLength = mBlockLength - mChunckOffset > mChunckSize ? mChunckSize
						: mBlockLength - mChunckOffset;
				mIsLastChunk = isLastChunk();
				suotaWriteChunk();
				Log.i("pcm_PcmAdminReceiver", "onCharacteristicWriteStatus"
						+ " mBlockLength=" + mBlockLength + ",mBlockOffset="
						+ mBlockOffset);
			} else if (mSpotaWriteStatus == SPOTA_WRITE_PATH_DATA) {
				// Once mIsLastChunk is set, further callbacks send nothing and the device's CMP_OK
				// notification takes over.
				if (mIsLastChunk == false) {
					if (isLastChunk()) {
						mIsLastChunk = true;
					}
					suotaWriteChunk();
				}
			} else if (mSpotaWriteStatus == SPOTA_WRITE_SUCESS) {
				Toast.makeText(getApplicationContext(),
						"suota_update_succeed", Toast.LENGTH_LONG).show();
			}
		} else if (status == 133) {
			Log.i("pcm_PcmAdminReceiver", "升级成功");
		}

	}

	@Override
	public void onReadRemoteRssi(int rssi) {

	}

	/**
	 * Only the memory-info reply is used: its bytes are logged and the end code is sent.
	 */
	@Override
	public void onCharacteristicRead(BluetoothGattCharacteristic characteristic) {

		if (characteristic.getUuid().equals(SPOTA_MEM_INFO_UUID)) {
			byte[] tmp = characteristic.getValue();
			for (int i = 0; i < tmp.length; i++) {
				Log.i("pcm_PcmAdminReceiver",
						"read:SPOTA_MEM_INFO_UUID, characteristic.getValue().["
								+ i + "]="
								+ Integer.toHexString(tmp[i] & 0x000000ff));
			}
			suotaWriteEnd();
		}
	}

	/**
	 * Sends 1 or 0 to statusHandler, which updates the icon; a disconnect also hides both progress
	 * bars.
	 */
	@Override
	public void onConnectionStateChange(boolean connect) {
		mConnected = connect;
		Log.i("pcm_PcmAdminReceiver", "mConnected=" + mConnected);
		int mWhat = 0;
		if (connect) {
			mWhat = 1;
		} else {
			mWhat = 0;
		}
		statusHandler.sendEmptyMessage(mWhat);
	}

	/**
	 * Any positive code shows a failure toast with the code and hides both progress bars; 0 is
	 * ignored.
	 */
	private Handler updateHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what > 0) {
				Toast.makeText(SuotaUpdateActivity.this,
						"遗憾，升级失败" + ",错误码：" + "+" + msg.what,
						Toast.LENGTH_LONG).show();
				progressBar.setVisibility(View.GONE);
				pb_loading.setVisibility(View.GONE);
			}
		};
	};

	private Handler statusHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == 1) {
				iv_blestatus
						.setImageResource(R.drawable.ic_mijing_bluetooth_active);
			} else if (msg.what == 0) {
				iv_blestatus
						.setImageResource(R.drawable.ic_mijing_bluetooth_normal);
				Toast.makeText(SuotaUpdateActivity.this, "连接已断开",
						Toast.LENGTH_LONG).show();
				progressBar.setVisibility(View.GONE);
				pb_loading.setVisibility(View.GONE);
			}
		};
	};

	private Handler mHandler = new Handler();
	/**
	 * Posted by suotaWriteEnd with a one-second delay. It shows success, replaces the displayed
	 * firmware with updateVersion and hides the progress bars.
	 */
	private Runnable mRunnable = new Runnable() {
		public void run() {
			Toast.makeText(SuotaUpdateActivity.this, "升级成功！",
					Toast.LENGTH_SHORT).show();

			mDeviceFirmware = updateVersion;
			device_version.setText(mDeviceFirmware);
			progressBar.setVisibility(View.GONE);
			pb_loading.setVisibility(View.GONE);
			mHandler.removeCallbacks(mRunnable);
		}
	};

	/**
	 * On success, enables notifications on the status characteristic. Block-by-block progress
	 * depends on those notifications reaching onSuotaServiceStatusChange.
	 */
	@Override
	public void onServicesReady(boolean isSuccess) {
		Log.i("pcm_PcmAdminReceiver", "onServicesReady,isReady=" + isSuccess);

		if (isSuccess == true) {
			suotaServiceWriteCharas(SPOTA_SERV_STATUS_UUID, null, false);
		}
	}

	/**
	 * Writes the end code 00 00 00 FE to the memory-device characteristic with stage SUCESS. The
	 * success runnable is posted before the write, so it runs after one second whatever the write
	 * result.
	 */
	private void suotaWriteEnd() {
		byte[] endCode = new byte[4];
		endCode[0] = 0;
		endCode[1] = 0;
		endCode[2] = 0;
		endCode[3] = (byte) 0xfe;
		mSpotaWriteStatus = SPOTA_WRITE_SUCESS;
		Log.i("pcm_PcmAdminReceiver", "suotaWriteEnd:" + "mBlockOffset="
				+ mBlockOffset + ",mImageDataLength=" + mImageDataLength);
		mHandler.postDelayed(mRunnable, (1 * 1000));
		suotaServiceWriteCharas(SPOTA_MEM_DEV_UUID, endCode, true);
	}

	/**
	 * Takes the service from the local binder, initializes it, connects to mDeviceAddress and
	 * registers this activity as listener. On disconnect the reference is cleared, which makes
	 * later reads and writes return early.
	 */
	private final ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName,
				IBinder service) {
			mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
			if (!mBluetoothLeService.initialize()) {
				Log.e("pcm_PcmAdminReceiver", "Unable to initialize Bluetooth");
				finish();
			}
			// Automatically connects to the device upon successful start-up
			// initialization.
			mBluetoothLeService.connect(mDeviceAddress);
			mBluetoothLeService.setBleServiceStatusListener(SuotaUpdateActivity.this);

		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			mBluetoothLeService = null;
		}
	};

	/**
	 * Handles the download-complete broadcast. It shows the loading bar, takes "firmname" and
	 * "version" from the extras, builds the path under filesDir and loads the file only if
	 * isInFilesDir accepts it.
	 */
	private BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			pb_loading.setVisibility(View.VISIBLE);
			Toast.makeText(SuotaUpdateActivity.this, "升级文件下载完毕！", Toast.LENGTH_SHORT).show();
			String firmFileName = intent.getExtras().getString("firmname");
			updateVersion = intent.getExtras().getString("version");
			Log.i("Recevier", "接收到:" + firmFileName);
			String SelectFile = filesDir + "/" + firmFileName;
			readDataIsOver = false;
			Log.i("pcm_PcmAdminReceiver", "select file = " + SelectFile);

			if (!isInFilesDir(SelectFile)) {
				Log.i("pcm_PcmAdminReceiver", "select file is outside "
						+ filesDir);
				pb_loading.setVisibility(View.GONE);
				return;
			}

			if (SelectFile != null)
				suotaReadImageData(SelectFile);
		}
	};

	/**
	 * Compares canonical paths, so "." and ".." segments are resolved first. The target must start
	 * with the base plus a separator: filesDir itself or a sibling such as /Meione/UpdateX is
	 * rejected, and an IOException also gives false.
	 */
	private boolean isInFilesDir(String path) {
		try {
			String base = new File(filesDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * When returning to the screen, reconnects to the same device if the service is already bound.
	 */
	protected void onResume() {
		super.onResume();
		if (mBluetoothLeService != null) {
			final boolean result = mBluetoothLeService.connect(mDeviceAddress);
			Log.d("pcm_PcmAdminReceiver", "Connect request result=" + result);

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Unbinds, clears the service reference and unregisters the receiver.
	 * IllegalArgumentException, which is thrown when the receiver is not registered, is ignored.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unbindService(mServiceConnection);
		mBluetoothLeService = null;
		try {
			unregisterReceiver(mUpdateReceiver);
		} catch (IllegalArgumentException e) {
			// 什么都不做
		}
	}

}
