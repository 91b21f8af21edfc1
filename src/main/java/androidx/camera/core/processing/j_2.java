/*
 * Bundles many small callbacks into one object: the kind field picks what call, onPreferenceChange
 * and run do, while target, argument and extra hold the objects that branch works on, each cast to
 * the type that branch needs. The branches cover applying a named device setting from text,
 * reflective method lookup, agent subscription, file installation, preview status as JSON, font,
 * layer and theme imports for the theme editor, device registry updates, and interleaving a media
 * file's tracks into a packetizing sink. onCommand, applyValue, accept, runKeepAwake and
 * onTransformationInfoUpdate ignore kind and read the three fields one fixed way. The fields are
 * final, so an instance's data never changes after construction; only the objects they point to
 * are mutated.
 */
package androidx.camera.core.processing;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.view.KeyEvent;

import androidx.camera.core.SurfaceRequest;
import androidx.camera.core.impl.utils.TransformUtils;
import androidx.media3.transformer.Muxer;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.SwitchPreferenceCompat;
import androidx.preference.TwoStatePreference;

import app.dispatch.Pipeline;

import app.aps.ApsMain;
import app.aps.CommandServer;
import app.aps.KplLauncher;
import app.aps.ReadHandler;
import app.aps.ScreenGuard;

import com.google.gson.Gson;
import com.elreto.diplus.activity.NaviActivity;
import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.castremote.common.Device;
import com.elreto.diplus.castremote.helper.YcsBroadcastReceiver;
import com.elreto.diplus.cmd.CTriggerConfItem;
import com.elreto.diplus.cmd.TriggerConfItem;
import com.elreto.diplus.cmd.TriggerConfStore;
import com.elreto.diplus.cmd.TriggerConfStore2;
import com.elreto.diplus.common.GsonFactory;
import com.elreto.diplus.display.theme.DiPlusTheme;
import com.elreto.diplus.display.theme.FontCache;
import com.elreto.diplus.display.theme.KzbGeometry;
import com.elreto.diplus.display.theme.KzbLayers;
import com.elreto.diplus.display.theme.KzbThemeUpload;
import com.elreto.diplus.display.theme.NodeTree;
import com.elreto.diplus.display.theme.ThemeArchive;
import com.elreto.diplus.display.theme.ThemeFile;
import com.elreto.diplus.host.persistent.PersistentLogicHost;
import com.elreto.diplus.logic.AgentSubscription;
import com.elreto.diplus.service.ChangeSettingItem;
import com.elreto.diplus.service.IMainService;
import com.elreto.diplus.service.KDService;
import com.elreto.diplus.service.MainService;
import com.elreto.diplus.ui.setting.BackgroundTask;
import com.elreto.diplus.ui.setting.VctrlFragment;
import com.elreto.diplus.ui.setting.sentry.StallSettingFragment;
import com.elreto.diplus.ui.theme.KzbEditorDialogFragment;
import com.elreto.diplus.ui.theme.KzbEditorModel;
import com.elreto.diplus.ui.theme.NumberStepperView;
import com.elreto.diplus.ui.video.PlayerFragment;
import com.elreto.jt1078.JTRTAVCodeType;
import com.elreto.media.EncodedBufferManager;
import com.elreto.media.MuxerFactory;

import net.NettyClient;

import app.bridge.JsBridge;

import io.netty.channel.ChannelFuture;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.AsynchronousSocketChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import app.camera.encoder.SentryRecorder;

import app.dvr.config.DeviceSettings;

import app.http.server.RecordingManager;

import app.support.UploadCloser;
import app.support.UploadConnector;

import preview.VideoPreviewCache;

import registry.DeviceRegistry;

import files.FileUtils;

import streaming.TrackSource;

import jt808.Jt1078Session;

import ycs.FileStore;
import ycs.YcsContext;


/**
 * One instance serves as whichever listener or task it is handed to; which interface method gets
 * called decides which of the branches below runs, and for the switching methods kind narrows it
 * further. Building an instance with a kind or field types that do not match the interface it is
 * used through leads to a ClassCastException at the first cast.
 */
public final class j_2 implements SurfaceRequest.TransformationInfoListener, SafeRunner.ResultTask,
        SafeRunner.VoidTask, Pipeline.Listener, Preference.OnPreferenceChangeListener,
        NumberStepperView.ValueListener, KzbEditorModel.ThrowingTask,
        CommandServer.CommandListener {
    /**
     * Selector read only by call, onPreferenceChange and run; values not listed in a switch fall
     * into that method's default branch rather than failing.
     */
    public final int kind;
    /**
     * First object of the branch, often the owner whose state is changed (settings, editor model,
     * recorder, fragment); its type depends on kind and the method called.
     */
    public final Object target;
    /**
     * Second object of the branch, usually the input being applied, such as a setting name, a URI,
     * a frame or the input surface edge.
     */
    public final Object argument;
    /**
     * Third object of the branch, usually the value or destination, such as the setting text, a
     * reply payload, a thumbnail or the output surface edge.
     */
    public final Object extra;

    /**
     * Parameter order differs from field order: the first parameter becomes target and the int
     * second parameter becomes kind, so a caller passing (owner, kind, arg, extra) fills them
     * correctly.
     */
    public j_2(Object obj, int i, Object obj2, Object obj3) {
        this.kind = i;
        this.target = obj;
        this.argument = obj2;
        this.extra = obj3;
    }

    @Override
    public final void onCommand(AsynchronousSocketChannel asynchronousSocketChannel, byte[] bArr) {
        Context context = (Context) this.argument;
        byte[] bArr2 = (byte[]) this.extra;

        // header 0x01 '7' 'c' 'd'
        if (bArr.length >= 4 && bArr[1] == 55 && bArr[2] == 99 && bArr[3] == 100 && bArr[0] == 1) {
            // The broadcast is sent for every matching header, even when there is no payload to
            // write back.
            ApsMain.sendOkBroadcast(-1, context);

            if (bArr2 != null) {
                // reply is length-prefixed with a short
                ByteBuffer byteBufferAllocate2 = ByteBuffer.allocate(bArr2.length + 2);
                byteBufferAllocate2.putShort((short) bArr2.length);
                byteBufferAllocate2.put(bArr2);
                ((Buffer) byteBufferAllocate2).flip();
                androidx.core.view.i_2.s(byteBufferAllocate2, asynchronousSocketChannel);
            }
        }
    }

    @Override
    public final Object call() throws RemoteException, IOException, NoSuchMethodException {
        switch (this.kind) {
            // Applies one setting given as a name (argument) and a text value (extra) to the
            // DeviceSettings in target. Returns TRUE when the name is known and the value was
            // handed on, FALSE for an unknown name; a malformed number makes Integer, Float or
            // Double parsing throw NumberFormatException instead.
            case 1: {
                DeviceSettings deviceSettings = (DeviceSettings) this.target;
                String str = (String) this.argument;
                String str2 = (String) this.extra;
                byte b = -1;
                // The match is exact and case-sensitive, and a null name throws
                // NullPointerException from the string switch. Each known name maps to one index
                // used by the second switch; anything else leaves b at -1.
                switch (str) {
                    case "XiaodiCommandDelayMillis":
                        b = 0;
                        break;
                    case "ExternalAudioPlaybackMode":
                        b = 1;
                        break;
                    case "Logcat":
                        b = 2;
                        break;
                    case "ModernUiTheme":
                        b = 3;
                        break;
                    case "SentryFps":
                        b = 4;
                        break;
                    case "SentryTTS":
                        b = 5;
                        break;
                    case "ModernDisplayMode":
                        b = 6;
                        break;
                    case "UsbAon":
                        b = 7;
                        break;
                    case "CodecAB":
                        b = 8;
                        break;
                    case "SentryStartedCmd":
                        b = 9;
                        break;
                    case "PanoramaResolution":
                        b = 10;
                        break;
                    case "AutoBYDCodec":
                        b = 11;
                        break;
                    case "CdrAudio":
                        b = 12;
                        break;
                    case "AlarmGSensorMax":
                        b = 13;
                        break;
                    case "PanoramaRecord":
                        b = 14;
                        break;
                    case "LowVoltage":
                        b = 15;
                        break;
                    case "CarDistance":
                        b = 16;
                        break;
                    case "RearCdr":
                        b = 17;
                        break;
                    case "EnableSentry":
                        b = 18;
                        break;
                    case "EnableSphere":
                        b = 19;
                        break;
                    case "StallWakeUpMcu":
                        b = 20;
                        break;
                    case "HeartInterval":
                        b = 21;
                        break;
                    case "PowerBoot":
                        b = 22;
                        break;
                    case "UsbKeepGb":
                        b = 23;
                        break;
                    case "CdrStoragePriority":
                        b = 24;
                        break;
                    case "WatermarkCdr":
                        b = 25;
                        break;
                    case "CdrPlayerMode":
                        b = 26;
                        break;
                    case "DipStream":
                        b = 27;
                        break;
                    case "BluetoothMac":
                        b = 28;
                        break;
                    case "FisheyeKeepAlive":
                        b = 29;
                        break;
                    case "ExitAfterUninstall":
                        b = 30;
                        break;
                    case "BeltDeputy":
                        b = 31;
                        break;
                    case "StallSentryStoragePriority":
                        b = 32;
                        break;
                    case "CameraFanoutRenderMode":
                        b = 33;
                        break;
                    case "TriggerLog":
                        b = 34;
                        break;
                    case "PressingXiaodi":
                        b = 35;
                        break;
                    case "StallSleep":
                        b = 36;
                        break;
                    case "SentryAudio":
                        b = 37;
                        break;
                    case "PressingAutovoice1":
                        b = 38;
                        break;
                    case "RssiType":
                        b = 39;
                        break;
                    case "HdFisheyePreview":
                        b = 40;
                        break;
                    case "AlarmGSensor":
                        b = 41;
                        break;
                    case "InstrumentProjection":
                        b = 42;
                        break;
                    case "P_bitrate":
                        b = 43;
                        break;
                    case "StallSentry":
                        b = 44;
                        break;
                    case "WatermarkRear":
                        b = 45;
                        break;
                    case "EnableGonc":
                        b = 46;
                        break;
                    case "GpsInterval":
                        b = 47;
                        break;
                    case "SentryLowBattery":
                        b = 48;
                        break;
                    case "StartUiMode":
                        b = 49;
                        break;
                    case "CdrSplitSec":
                        b = 50;
                        break;
                    case "YM":
                        b = 51;
                        break;
                    case "GOP5":
                        b = 52;
                        break;
                    case "SentryCloseScreenCmd":
                        b = 53;
                        break;
                    case "UsbMaxFolderGb":
                        b = 54;
                        break;
                    case "C_fps":
                        b = 55;
                        break;
                    case "P_fps":
                        b = 56;
                        break;
                    case "TtsEngine2":
                        b = 57;
                        break;
                    case "AlarmGyroMax":
                        b = 58;
                        break;
                    case "ApiAuthorization":
                        b = 59;
                        break;
                    case "SentryAuth":
                        b = 60;
                        break;
                    case "ResumeWindowMode":
                        b = 61;
                        break;
                    case "SentryStopCmd":
                        b = 62;
                        break;
                    case "C_I_FRAME_INTERVAL":
                        b = 63;
                        break;
                    case "SentryMotionAlarm":
                        b = 64;
                        break;
                    case "SentryFileMb":
                        b = 65;
                        break;
                    case "AutoDisableAutomaticEmergency":
                        b = 66;
                        break;
                    case "EnableStallLog":
                        b = 67;
                        break;
                    case "TtsPS14":
                        b = 68;
                        break;
                    case "SentryKeepGb":
                        b = 69;
                        break;
                    case "EnableTrigger":
                        b = 70;
                        break;
                    case "AiAlarmVal":
                        b = 71;
                        break;
                    case "GoncCompatMode":
                        b = 72;
                        break;
                    case "C_CameraType":
                        b = 73;
                        break;
                    case "SentryStartCmd":
                        b = 74;
                        break;
                    case "AlarmGyro":
                        b = 75;
                        break;
                    case "SentryAccuracyLevel":
                        b = 76;
                        break;
                    case "EnableRDD":
                        b = 77;
                        break;
                    case "StallUsb":
                        b = 78;
                        break;
                    case "C_bitrate":
                        b = 79;
                        break;
                    case "SentryDelaySec2":
                        b = 80;
                        break;
                    case "ReverseOpenWindow":
                        b = 81;
                        break;
                    case "TimeLapseResolution":
                        b = 82;
                        break;
                    case "AutoSAdb":
                        b = 83;
                        break;
                    case "AutoReqUsb":
                        b = 84;
                        break;
                    case "PanoramaCdrMode":
                        b = 85;
                        break;
                    case "EnableAi":
                        b = 86;
                        break;
                    case "BootCmd":
                        b = 87;
                        break;
                    case "ModernStartPage":
                        b = 88;
                        break;
                    case "DebugMode":
                        b = 89;
                        break;
                    case "RecordGpsTrack":
                        b = 90;
                        break;
                    case "StallSentryAiArea":
                        b = 91;
                        break;
                    case "GoncKey":
                        b = 92;
                        break;
                    case "CdrKeepGb":
                        b = 93;
                        break;
                    case "SentryBackSec2":
                        b = 94;
                        break;
                    default:
                        b = -1;
                        break;
                }

                // Worked case: name "SentryFps" with value "15" gives b = 4, so setSentryFps(15)
                // runs and TRUE is returned. Boolean.parseBoolean never throws: any text other
                // than "true", in any letter case, becomes false.
                switch (b) {
                    case 0:
                        deviceSettings.setXiaodiCommandDelayMillis(Integer.parseInt(str2));
                        break;
                    case 1:
                        deviceSettings.setExternalAudioPlaybackMode(Integer.parseInt(str2));
                        break;
                    case 2:
                        deviceSettings.setLogcat(Boolean.parseBoolean(str2));
                        break;
                    case 3:
                        deviceSettings.setModernUiTheme(str2);
                        break;
                    case 4:
                        deviceSettings.setSentryFps(Integer.parseInt(str2));
                        break;
                    case 5:
                        deviceSettings.setSentryTts(Boolean.parseBoolean(str2));
                        break;
                    case 6:
                        deviceSettings.setModernDisplayMode(str2);
                        break;
                    case 7:
                        deviceSettings.setUsbAon(Boolean.parseBoolean(str2));
                        break;
                    case 8:
                        deviceSettings.setCodecAb(Integer.parseInt(str2));
                        break;
                    case 9:
                        deviceSettings.setSentryStartedCmd(str2);
                        break;
                    case 10:
                        deviceSettings.setPanoramaResolution(Integer.parseInt(str2));
                        break;
                    case 11:
                        deviceSettings.setAutoBydCodec(Boolean.parseBoolean(str2));
                        break;
                    case 12:
                        deviceSettings.setCdrAudio(Boolean.parseBoolean(str2));
                        break;
                    case 13:
                        deviceSettings.setAlarmGSensorMax(Integer.parseInt(str2));
                        break;
                    case 14:
                        deviceSettings.setPanoramaRecord(Boolean.parseBoolean(str2));
                        break;
                    case 15:
                        deviceSettings.setLowVoltage(Integer.parseInt(str2));
                        break;
                    case 16:
                        deviceSettings.setCarDistance(Integer.parseInt(str2));
                        break;
                    case 17:
                        deviceSettings.setRearCdr(Boolean.parseBoolean(str2));
                        break;
                    case 18:
                        deviceSettings.setEnableSentry(Boolean.parseBoolean(str2));
                        break;
                    case 19:
                        deviceSettings.setEnableSphere(Boolean.parseBoolean(str2));
                        break;
                    case 20:
                        deviceSettings.setStallWakeUpMcu(Integer.parseInt(str2));
                        break;
                    // Unlike most cases this one writes the field directly; only a changed value
                    // sets dirty and reaches the listener call. Example: heartSec 30 with value
                    // "30" changes nothing, while "60" stores 60, marks the settings dirty and
                    // passes 60 with codes 11 and 12.
                    case 21: {
                        int parseInt = Integer.parseInt(str2);
                        if (deviceSettings.heartSec != parseInt) {
                            deviceSettings.heartSec = parseInt;
                            deviceSettings.dirty = true;
                            ArrayList<ChangeSettingItem> arrayList = deviceSettings.changeListeners;
                            if (arrayList != null) {
                                // Skipped when no listener list has been created, so the new value
                                // is still stored and marked dirty.
                                android.support.v4.media.a.z(11, 12, parseInt, null, arrayList);
                            }
                        }
                        break;
                    }
                    case 22:
                        deviceSettings.setPowerBoot(Boolean.parseBoolean(str2));
                        break;
                    case 23:
                        // Parsed as a double so fractional sizes such as "1.5" are accepted.
                        deviceSettings.setUsbKeepGb(Double.parseDouble(str2));
                        break;
                    case 24:
                        deviceSettings.setCdrStoragePriority(str2);
                        break;
                    case 25:
                        deviceSettings.setWatermarkCdr(Boolean.parseBoolean(str2));
                        break;
                    case 26:
                        deviceSettings.setCdrPlayerMode(Integer.parseInt(str2));
                        break;
                    case 27:
                        deviceSettings.setDipStream(Boolean.parseBoolean(str2));
                        break;
                    case 28:
                        deviceSettings.setBluetooth(str2);
                        break;
                    case 29:
                        deviceSettings.setFisheyeKeepAlive(Boolean.parseBoolean(str2));
                        break;
                    case 30:
                        deviceSettings.setExitAfterUninstall(Boolean.parseBoolean(str2));
                        break;
                    case 31:
                        deviceSettings.setBeltDeputy(Boolean.parseBoolean(str2));
                        break;
                    case 32:
                        deviceSettings.setStallSentryStoragePriority(str2);
                        break;
                    case 33:
                        deviceSettings.setCameraFanoutRenderMode(Integer.parseInt(str2));
                        break;
                    case 34:
                        deviceSettings.setTriggerLog(Boolean.parseBoolean(str2));
                        break;
                    case 35:
                        deviceSettings.setPressingXiaodi(Boolean.parseBoolean(str2));
                        break;
                    case 36:
                        deviceSettings.setStallSleep(Integer.parseInt(str2));
                        break;
                    case 37:
                        deviceSettings.setSentryAudio(Boolean.parseBoolean(str2));
                        break;
                    case 38:
                        deviceSettings.setPressingAutovoice1(Boolean.parseBoolean(str2));
                        break;
                    case 39:
                        deviceSettings.setRssiType(str2);
                        break;
                    case 40:
                        deviceSettings.setHdFisheyePreview(Boolean.parseBoolean(str2));
                        break;
                    case 41:
                        deviceSettings.setAlarmGSensor(Integer.parseInt(str2));
                        break;
                    case 42:
                        deviceSettings.setInstrumentProjection(str2);
                        break;
                    case 43:
                        // Parsed as a float, so "2.5" is accepted while an empty string throws.
                        deviceSettings.setPBitrate(Float.parseFloat(str2));
                        break;
                    case 44:
                        deviceSettings.setStallSentryN(Integer.parseInt(str2));
                        break;
                    case 45:
                        deviceSettings.setWatermarkRear(Boolean.parseBoolean(str2));
                        break;
                    case 46:
                        deviceSettings.setEnableGonc(Boolean.parseBoolean(str2));
                        break;
                    // Same direct-write pattern as the heartbeat case, passing code 13 with the
                    // new interval; an unchanged interval leaves dirty untouched.
                    case 47: {
                        int parseInt = Integer.parseInt(str2);
                        if (deviceSettings.gpsInterval != parseInt) {
                            deviceSettings.gpsInterval = parseInt;
                            deviceSettings.dirty = true;
                            ArrayList<ChangeSettingItem> arrayList = deviceSettings.changeListeners;
                            if (arrayList != null) {
                                android.support.v4.media.a.z(11, 13, parseInt, null, arrayList);
                            }
                        }
                        break;
                    }
                    case 48:
                        deviceSettings.setSentryLowBattery(Integer.parseInt(str2));
                        break;
                    case 49:
                        deviceSettings.setStartUiMode(str2);
                        break;
                    case 50:
                        deviceSettings.setCdrSplitSec(Integer.parseInt(str2));
                        break;
                    case 51:
                        deviceSettings.setYm(Integer.parseInt(str2));
                        break;
                    case 52:
                        deviceSettings.setGop5(Boolean.parseBoolean(str2));
                        break;
                    case 53:
                        deviceSettings.setSentryCloseScreenCmd(str2);
                        break;
                    case 54:
                        deviceSettings.setUsbMaxFolderGb(Double.parseDouble(str2));
                        break;
                    case 55:
                        deviceSettings.setFps(Integer.parseInt(str2));
                        break;
                    case 56:
                        deviceSettings.setPFps(Integer.parseInt(str2));
                        break;
                    case 57:
                        deviceSettings.setTtsEngine(str2);
                        break;
                    case 58:
                        deviceSettings.setAlarmGyroMax(Integer.parseInt(str2));
                        break;
                    case 59:
                        deviceSettings.setApiAuthorization(str2);
                        break;
                    case 60:
                        deviceSettings.setSentryAuth(str2);
                        break;
                    case 61:
                        deviceSettings.setResumeWindowMode(Integer.parseInt(str2));
                        break;
                    case 62:
                        deviceSettings.setSentryStopCmd(str2);
                        break;
                    // Same direct-write pattern, passing code 27; a repeated value produces no
                    // dirty flag and no listener call.
                    case 63: {
                        int parseInt2 = Integer.parseInt(str2);
                        if (deviceSettings.cIFrameInterval != parseInt2) {
                            deviceSettings.cIFrameInterval = parseInt2;
                            deviceSettings.dirty = true;
                            ArrayList<ChangeSettingItem> arrayList2 = deviceSettings.changeListeners;
                            if (arrayList2 != null) {
                                android.support.v4.media.a.z(11, 27, parseInt2, null, arrayList2);
                            }
                        }
                        break;
                    }
                    case 64:
                        deviceSettings.setSentryMotionAlarm(Boolean.parseBoolean(str2));
                        break;
                    case 65:
                        deviceSettings.setSentryFileMb(Double.parseDouble(str2));
                        break;
                    case 66:
                        deviceSettings.setAutoDisableAutomaticEmergency(Boolean.parseBoolean(str2));
                        break;
                    case 67:
                        deviceSettings.setEnableStallLog(Boolean.parseBoolean(str2));
                        break;
                    case 68:
                        deviceSettings.setTtsPs14(Boolean.parseBoolean(str2));
                        break;
                    case 69:
                        deviceSettings.setSentryKeepGb(Double.parseDouble(str2));
                        break;
                    case 70:
                        deviceSettings.setEnableTrigger(Boolean.parseBoolean(str2));
                        break;
                    case 71:
                        deviceSettings.setAiAlarmVal(Integer.parseInt(str2));
                        break;
                    case 72:
                        deviceSettings.setGoncCompatMode(Boolean.parseBoolean(str2));
                        break;
                    // Same direct-write pattern, passing code 29 when the camera type differs from
                    // the stored one.
                    case 73: {
                        int parseInt = Integer.parseInt(str2);
                        if (deviceSettings.cCameraType != parseInt) {
                            deviceSettings.cCameraType = parseInt;
                            deviceSettings.dirty = true;
                            ArrayList<ChangeSettingItem> arrayList = deviceSettings.changeListeners;
                            if (arrayList != null) {
                                android.support.v4.media.a.z(11, 29, parseInt, null, arrayList);
                            }
                        }
                        break;
                    }
                    case 74:
                        deviceSettings.setSentryStartCmd(str2);
                        break;
                    case 75:
                        deviceSettings.setAlarmGyro(Integer.parseInt(str2));
                        break;
                    case 76:
                        deviceSettings.setSentryAccuracyLevel(Integer.parseInt(str2));
                        break;
                    case 77:
                        deviceSettings.setEnableRdd(Boolean.parseBoolean(str2));
                        break;
                    case 78:
                        deviceSettings.setStallUsb(Integer.parseInt(str2));
                        break;
                    case 79:
                        deviceSettings.setCBitrate(Float.parseFloat(str2));
                        break;
                    case 80:
                        deviceSettings.setSentryDelaySec(Integer.parseInt(str2));
                        break;
                    case 81:
                        deviceSettings.setReverseOpenWindow(Boolean.parseBoolean(str2));
                        break;
                    case 82:
                        deviceSettings.setTimeLapseResolution(Integer.parseInt(str2));
                        break;
                    case 83:
                        deviceSettings.setAutoSAdb(Boolean.parseBoolean(str2));
                        break;
                    case 84:
                        deviceSettings.setAutoReqUsb(Boolean.parseBoolean(str2));
                        break;
                    case 85:
                        deviceSettings.setPanoramaCdrMode(Integer.parseInt(str2));
                        break;
                    case 86:
                        deviceSettings.setEnableAi(Boolean.parseBoolean(str2));
                        break;
                    case 87:
                        deviceSettings.setBootCmd(str2);
                        break;
                    case 88:
                        deviceSettings.setModernStartPage(str2);
                        break;
                    case 89:
                        deviceSettings.setDebugMode(Integer.parseInt(str2));
                        break;
                    case 90:
                        deviceSettings.setRecordGpsTrack(Boolean.parseBoolean(str2));
                        break;
                    case 91:
                        deviceSettings.setStallSentryAiArea(Integer.parseInt(str2));
                        break;
                    case 92:
                        deviceSettings.setGoncKey(str2);
                        break;
                    case 93:
                        deviceSettings.setCdrKeepGb(Double.parseDouble(str2));
                        break;
                    case 94:
                        deviceSettings.setSentryBackSec(Integer.parseInt(str2));
                        break;
                    // Reached only when the first switch left b at -1, so the caller can tell an
                    // unrecognised name from an applied one.
                    default:
                        return Boolean.FALSE;
                }
                return Boolean.TRUE;
            }
            // Looks up a public method, inherited ones included, by name (argument) and parameter
            // types (extra) on the Class in target; a missing method surfaces as
            // NoSuchMethodException.
            case 6:
                return ((Class) this.target).getMethod((String) this.argument, (Class[]) this.extra);
            // Each subscription gets a fresh event time one above the last: lastEventTime 41
            // becomes 42 and 42 is sent. The counter advances before subscribe, so a
            // RemoteException still leaves it advanced.
            case 7: {
                PersistentLogicHost persistentLogicHost = (PersistentLogicHost) this.target;
                IMainService iMainService = (IMainService) this.argument;
                int[] iArr = (int[]) this.extra;
                long j = persistentLogicHost.lastEventTime + 1;
                persistentLogicHost.lastEventTime = j;
                iMainService.subscribe(new AgentSubscription(iArr, j));
                return Boolean.TRUE;
            }
            case 8: {
                // Forwards the command pair to the bridge's configs object and returns whatever
                // sendCommand gives back.
                JsBridge jsBridge = (JsBridge) this.target;
                return jsBridge.configs.sendCommand((String) this.argument, (String) this.extra);
            }
            case 13: {
                StallSettingFragment stallSettingFragment = (StallSettingFragment) this.target;
                ListPreference listPreference = (ListPreference) this.argument;
                int defaultIndex = StallSettingFragment.DEFAULT_INDEX;
                // findIndexOfValue returns the position of the chosen value among the list's entry
                // values, or -1 when it is not one of them; that index is what gets stored.
                int index = listPreference.findIndexOfValue((String) this.extra);
                NaviActivity naviActivity = stallSettingFragment.naviActivity;
                naviActivity.state.setStallSentryN(index);
                // The new value only reaches the state object first; applyPendingSettings is
                // called after so the pending change is pushed on in the same step.
                naviActivity.applyPendingSettings();
                return Boolean.TRUE;
            }
            // Builds a preview status for the recording named by argument and returns it
            // serialized as JSON text. Layer directories are described straight from the file
            // system, as "missing" when absent; other paths go to the preview cache together with
            // extra.
            case 23: {
                RecordingManager recordingManager = (RecordingManager) this.target;
                String str2 = (String) this.argument;
                String str3 = (String) this.extra;
                String path2 = recordingManager.resolveRecordFile(str2).getPath();
                boolean isLayerDirectory = RecordingManager.isLayerDirectory(path2);
                VideoPreviewCache previewCache = recordingManager.previewCache;
                VideoPreviewCache.PreviewStatus previewStatus;
                if (isLayerDirectory) {
                    File source = new File(path2);
                    previewStatus = !source.exists()
                            ? new VideoPreviewCache.PreviewStatus("missing", 0, "source missing", "", 0L)
                            : VideoPreviewCache.PreviewStatus.fromFile(source);
                } else {
                    previewStatus = previewCache.requestPreview(path2, str3);
                }
                return GsonFactory.getInstance().toJson(previewStatus);
            }
            // Installs a file: when the target path (target) is absent, makes sure the source path
            // (argument) exists, writing it from the text in extra if needed, syncs it into the
            // target's folder and marks the target executable. An already present target returns
            // TRUE at once.
            default: {
                String str4 = (String) this.target;
                String str5 = (String) this.argument;
                String str6 = (String) this.extra;
                File file = new File(str4);
                if (!file.exists()) {
                    if (!new File(str5).exists()) {
                        File parentFile = new File(str5).getParentFile();
                        // mkdirs creates the whole missing folder chain in one call.
                        if (!parentFile.exists()) {
                            parentFile.mkdirs();
                        }
                        // Writing to a ".tmp" sibling and renaming afterwards means the source
                        // path only ever appears with its full content; a failed write returns
                        // FALSE before anything is renamed.
                        if (!FileUtils.writeFile(str5 + ".tmp", str6)) {
                            return Boolean.FALSE;
                        }
                        new File(str5 + ".tmp").renameTo(new File(str5));
                    }
                    // Checked again because the rename result is not looked at, and this is the
                    // only point where that failure shows up.
                    if (!new File(str5).exists()) {
                        return Boolean.FALSE;
                    }
                    FileUtils.syncTo(str5, file.getParent());
                    // Passing false as the second argument grants execute permission to every
                    // user, not just the owner.
                    new File(str4).setExecutable(true, false);
                }
                return Boolean.TRUE;
            }
        }
    }

    @Override
    public final boolean applyValue(float value, boolean notify) {
        KzbEditorDialogFragment fragment = (KzbEditorDialogFragment) this.target;
        DiPlusTheme.ThemeComponent component = (DiPlusTheme.ThemeComponent) this.argument;
        KzbGeometry.Property property = (KzbGeometry.Property) this.extra;

        // updatingFields and busy guard against writes that arrive while the fields are being
        // filled or the model is working, and the selection check drops values meant for a
        // component that is no longer selected.
        if (fragment.binding == null || fragment.updatingFields || fragment.model.busy
                || fragment.getSelectedElement() != component || component.locked) {
            return false;
        }

        // While the user drags the same node in the preview, stepper values are ignored so the
        // drag alone drives that node's geometry.
        NodeTree.NodeWrapper selection = fragment.selectionTree.selected;
        if (selection != null && fragment.binding.preview.dragging && fragment.binding.preview.selectedNode == selection.node) {
            return false;
        }

        KzbEditorModel document = fragment.model;
        // Checked on the model itself as well, so a component removed from the document cannot be
        // edited even if the fragment still points at it.
        if (document.document != null && !document.busy && !component.locked
                && document.document.components.contains(component)) {
            if (!KzbGeometry.isValid(property, value)) {
                throw new IllegalArgumentException();
            }
            // An equal value skips undo, commit and refresh and returns false; for example setting
            // X to 10.0 when it already is 10.0 leaves the undo stack unchanged.
            if (KzbGeometry.getValue(component, property) != value) {
                if (notify) {
                    // The undo record is taken before the field is written so it holds the old
                    // value; with notify false the edit happens without an undo entry.
                    document.recordUndo();
                }
                if (!KzbGeometry.isValid(property, value)) {
                    throw new IllegalArgumentException();
                }

                // Each of the five properties writes one field of the component; a property
                // outside these five writes nothing but is still committed and refreshed.
                if (property == KzbGeometry.Property.X) {
                    component.translateX = value;
                } else if (property == KzbGeometry.Property.Y) {
                    component.translateY = value;
                } else if (property == KzbGeometry.Property.SCALE_X) {
                    component.scaleX = value;
                } else if (property == KzbGeometry.Property.SCALE_Y) {
                    component.skewY = value;
                } else if (property == KzbGeometry.Property.ROTATION) {
                    component.skewX = value;
                }

                // Commit comes before refresh so the refreshed fields read the stored value.
                document.document.commitChanges(component);
                fragment.refreshAfterEdit();
                return true;
            }
        }

        return false;
    }

    /**
     * Writes one encoded frame to the media sink and keeps running maximums of presentation time,
     * per track in the recorder and overall in the first slot of the long array in extra. Frames
     * with no info, no buffer or a negative track index are dropped without being written.
     */
    public final void accept(Object o) throws Muxer.MuxerException, IOException {
        SentryRecorder sentryRecorder = (SentryRecorder) this.target;
        MuxerFactory.MediaSink mediaSink = (MuxerFactory.MediaSink) this.argument;
        long[] jArr = (long[]) this.extra;
        EncodedBufferManager.Frame frame = (EncodedBufferManager.Frame) o;
        if (frame.info != null) {
            ByteBuffer buffer = frame.buffer;
            if (buffer != null) {
                int trackIndex = frame.trackIndex;
                if (trackIndex >= 0) {
                    // asReadOnlyBuffer gives the sink its own position and limit over the same
                    // bytes, so reading the sample does not move the frame's buffer.
                    mediaSink.writeSample(trackIndex, frame.info, buffer.asReadOnlyBuffer());
                    int i3 = frame.trackIndex;
                    long j2 = frame.info.presentationTimeUs;
                    if (i3 >= 0) {
                        long[] trackPts = sentryRecorder.trackPts;
                        // Track indexes beyond the array are still written but not tracked.
                        // Example: trackPts [100, 200] and a track 1 frame at 250 become [100,
                        // 250]; a later track 1 frame at 240 leaves it as is.
                        if (i3 < trackPts.length && j2 > trackPts[i3]) {
                            trackPts[i3] = j2;
                        }
                    }
                    // The one-element array lets the overall maximum outlive this call and be read
                    // by whoever passed the array in.
                    if (j2 > jArr[0]) {
                        jArr[0] = j2;
                    }
                }
            }
        }
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object o) {
        switch (this.kind) {
            // Kind 11 works on the extra command store saved under key 2; every other kind works
            // on the custom command store under key 1.
            case 11: {
                VctrlFragment fragment = (VctrlFragment) this.target;
                CTriggerConfItem item = (CTriggerConfItem) this.argument;
                TwoStatePreference switchPreference = (SwitchPreferenceCompat) this.extra;
                TriggerConfStore store = VctrlFragment.extraCommands;
                boolean booleanValue = (Boolean) o;
                boolean enable = item.isEnable();
                // The item is changed first because serialize reads it; if putString reports
                // failure the old flag is restored so the in-memory store matches what was saved.
                item.setEnable(booleanValue);
                NaviActivity naviActivity = fragment.naviActivity;
                String config = store.serialize();
                if (!naviActivity.client.putString(2, config)) {
                    item.setEnable(enable);
                } else {
                    switchPreference.setChecked(booleanValue);
                }
                return false;
            }
            default: {
                VctrlFragment fragment = (VctrlFragment) this.target;
                TriggerConfItem item = (TriggerConfItem) this.argument;
                TwoStatePreference switchPreference = (SwitchPreferenceCompat) this.extra;
                TriggerConfStore2 store = VctrlFragment.customCommands;
                boolean booleanValue = (Boolean) o;
                boolean enable = item.isEnable();
                // Same sequence as above: set, serialize, save, and roll back to the previous flag
                // when the save fails.
                item.setEnable(booleanValue);
                NaviActivity naviActivity = fragment.naviActivity;
                String config = store.serialize();
                if (!naviActivity.client.putString(1, config)) {
                    item.setEnable(enable);
                } else {
                    switchPreference.setChecked(booleanValue);
                }
                return false;
            }
        }
    }

    @Override
    public final void run() throws IOException, IllegalAccessException, InvocationTargetException {
        switch (this.kind) {
            case 2: {
                SentryRecorder sentryRecorder = (SentryRecorder) this.target;
                EncodedBufferManager.Frame frame = (EncodedBufferManager.Frame) this.argument;
                // The reference count is raised before the frame is queued so that the queue holds
                // its own reference to the frame.
                frame.refCount.incrementAndGet();
                sentryRecorder.frameQueue.enqueue(frame);
                return;
            }
            // Seeds the device map with four entries, each with a new random UUID and type 1,
            // three of them also naming an app package to start. Each is put in the map and
            // persisted one at a time, and the "init.flag" marker in the folder from extra is
            // created only at the end, so a failure during persisting leaves no marker.
            // createNewFile returns false rather than throwing when the marker already exists.
            case 5: {
                FileStore serviceDeviceStore = (FileStore) this.target;
                ArrayMap arrayMap = (ArrayMap) this.argument;
                File file = (File) this.extra;
                String string = UUID.randomUUID().toString();
                Device device = new Device(string, 1);
                device.name = "镜像(连手机热点)";
                arrayMap.put(device.uuid, device);
                serviceDeviceStore.persist(device);
                String string2 = UUID.randomUUID().toString();
                Device device2 = new Device(string2, 1);
                device2.name = "手机百度地图(连手机热点)";
                device2.startApp = "com.baidu.BaiduMap";
                arrayMap.put(device2.uuid, device2);
                serviceDeviceStore.persist(device2);
                String string3 = UUID.randomUUID().toString();
                Device device3 = new Device(string3, 1);
                device3.name = "手机高德(连手机热点)";
                device3.startApp = "com.autonavi.minimap";
                arrayMap.put(device3.uuid, device3);
                serviceDeviceStore.persist(device3);
                String string4 = UUID.randomUUID().toString();
                Device device4 = new Device(string4, 1);
                device4.name = "手机抖音(连手机热点)";
                device4.startApp = "com.ss.android.ugc.aweme";
                arrayMap.put(device4.uuid, device4);
                serviceDeviceStore.persist(device4);
                new File(file, "init.flag").createNewFile();
                return;
            }
            case 9: {
                KDService kDService = (KDService) this.target;
                KeyEvent keyEvent = (KeyEvent) this.argument;
                KeyEvent keyEvent2 = (KeyEvent) this.extra;
                KDService kDService2 = KDService.instance;
                Log.d("diplus", "dispatchMediaKeyEventMethod " + keyEvent);
                // The key event goes through a reflected method on the media session manager with
                // true as its second argument; an optional second event in extra, for example the
                // release after a press, is sent after it the same way.
                KDService.dispatchMediaKeyMethod.invoke(kDService.mediaSessionManager, keyEvent, true);
                if (keyEvent2 != null) {
                    Log.d("diplus", "dispatchMediaKeyEventMethod " + keyEvent2);
                    KDService.dispatchMediaKeyMethod.invoke(kDService.mediaSessionManager, keyEvent2, true);
                }
                return;
            }
            // Updates the shared device registry and the file store together. Non-empty JSON in
            // target adds or replaces a device; null or empty JSON removes the device whose UUID
            // is in extra, including its "<uuid>.ycs" file.
            case 10: {
                String str4 = (String) this.target;
                String str3 = (String) this.extra;
                int status = MainService.MainServiceBinder.status;
                if (str4 != null && !str4.isEmpty()) {
                    Device device = GsonFactory.getInstance().fromJson(str4, Device.class);
                    // The lock keeps the by-UUID map, the by-name map and the store consistent
                    // when several threads change devices.
                    synchronized (DeviceRegistry.LOCK) {
                        Device previous = DeviceRegistry.byUuid.put(device.uuid, device);
                        ArrayMap<String, Device> byName = DeviceRegistry.byName;
                        byName.put(device.name, device);
                        // A rename leaves the old name behind: previous name "Car" and new name
                        // "Van" add "Van" and remove "Car". When the name is unchanged the put
                        // above already replaced the entry, so nothing is removed.
                        if (previous != null && !TextUtils.equals(previous.name, device.name)) {
                            byName.remove(previous.name);
                        }
                        FileStore deviceStore = YcsContext.store;
                        String uuid = device.uuid;
                        deviceStore.devices.put(uuid, device);
                        deviceStore.persist(device);
                    }
                } else {
                    synchronized (DeviceRegistry.LOCK) {
                        FileStore deviceStore = YcsContext.store;
                        deviceStore.devices.remove(str3);
                        String fileName = str3 + ".ycs";
                        File dir = deviceStore.dir;
                        new File(dir, fileName).delete();
                        // The file is deleted before the registry entry is removed; if the UUID is
                        // not registered the name map is left alone.
                        Device device = DeviceRegistry.byUuid.remove(str3);
                        if (device != null) {
                            DeviceRegistry.byName.remove(device.name);
                        }
                    }
                }
                return;
            }
            // Imports a font from a URI into the theme and assigns it to the component in extra.
            // The bytes are read with a size limit, checked by FontCache and by a platform load
            // from a temporary file, stored under a chosen name, and only then is an undo snapshot
            // taken and the component changed and saved.
            case 15: {
                KzbEditorModel kzbEditorModel = (KzbEditorModel) this.target;
                Uri uri3 = (Uri) this.argument;
                DiPlusTheme.ThemeComponent themeComponent = (DiPlusTheme.ThemeComponent) this.extra;
                InputStream inputStreamOpenInputStream = kzbEditorModel.getApplication().getContentResolver()
                        .openInputStream(uri3);
                byte[] bArrByteArray;
                try {
                    // The content resolver can return null for a URI; that is turned into an
                    // IOException so the read below never sees a null stream.
                    if (inputStreamOpenInputStream == null) {
                        throw new IOException();
                    }
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    // Reads in 64 KiB chunks into an in-memory buffer.
                    byte[] bArr = new byte[65536];
                    while (true) {
                        int i4 = inputStreamOpenInputStream.read(bArr);
                        if (i4 == -1) {
                            break;
                        }
                        // fonts larger than 32 MiB are rejected
                        if (byteArrayOutputStream.size() + i4 > 33554432) {
                            throw new IOException();
                        }
                        byteArrayOutputStream.write(bArr, 0, i4);
                    }
                    bArrByteArray = byteArrayOutputStream.toByteArray();
                } catch (Throwable th5) {
                    if (inputStreamOpenInputStream != null) {
                        try {
                            inputStreamOpenInputStream.close();
                        } catch (Throwable th6) {
                            th5.addSuppressed(th6);
                        }
                    }
                    throw th5;
                }
                inputStreamOpenInputStream.close();
                FontCache.validateFont(bArrByteArray);
                File themeDir = kzbEditorModel.themeDir;
                // The temporary file exists only for the load check and is deleted in finally even
                // when loading throws.
                File fileCreateTempFile = File.createTempFile("font-check-", ".ttf", themeDir);
                try {
                    try (FileOutputStream fileOutputStream = new FileOutputStream(fileCreateTempFile)) {
                        fileOutputStream.write(bArrByteArray);
                    }
                    Typeface.createFromFile(fileCreateTempFile);
                } finally {
                    fileCreateTempFile.delete();
                }
                String fontName;
                // A file URI uses the file's own name. Other URIs start with "import-" plus the
                // content hash and then take the provider's display name when it has one; for
                // example a content URI reporting "Title.ttf" ends up named "Title.ttf".
                if ("file".equals(uri3.getScheme())) {
                    fontName = new File(uri3.getPath()).getName();
                } else {
                    fontName = "import-".concat(FontCache.sha256Hex(bArrByteArray));
                }
                if (!"file".equals(uri3.getScheme())) {
                    Cursor cursorQuery = kzbEditorModel.getApplication().getContentResolver()
                            .query(uri3, new String[]{"_display_name"}, null, null, null);
                    if (cursorQuery != null) {
                        try {
                            if (cursorQuery.moveToFirst() && !cursorQuery.isNull(0)) {
                                fontName = cursorQuery.getString(0);
                            }
                        } catch (Throwable th3) {
                            try {
                                cursorQuery.close();
                            } catch (Throwable th4) {
                                th3.addSuppressed(th4);
                            }
                            throw th3;
                        }
                    }
                    if (cursorQuery != null) {
                        cursorQuery.close();
                    }
                }
                // storeFont returns the name under which the font was stored, and that returned
                // name, not fontName, is what the component gets.
                String strStoreFont = new FontCache(new File(themeDir, "fonts"))
                        .storeFont(fontName, bArrByteArray);

                // The snapshot is pushed before the font changes so undo restores the old font;
                // clearing redo drops states that no longer follow from this edit.
                KzbEditorModel.pushSnapshot(kzbEditorModel.undoStack, kzbEditorModel.captureSnapshot());
                kzbEditorModel.redoStack.clear();
                themeComponent.font = strStoreFont;
                kzbEditorModel.document.commitChanges(themeComponent);
                // The save count is raised before saveDraft so the draft reflects this save.
                kzbEditorModel.document.saveCount++;
                kzbEditorModel.saveDraft();
                return;
            }
            // Replaces the image of the layer whose id is in argument with the image at the URI in
            // extra. get() throws NoSuchElementException when no layer has that id. Validation and
            // the file write happen on a copy before the document is touched, so a failure in
            // either leaves the document's layers unchanged.
            case 16: {
                KzbEditorModel kzbEditorModel = (KzbEditorModel) this.target;
                String layerId = (String) this.argument;
                Uri uri = (Uri) this.extra;
                KzbLayers.LayerItem layer = (KzbLayers.LayerItem) kzbEditorModel.document.layers.stream()
                        .filter(l -> layerId.equals(((KzbLayers.LayerItem) l).id)).findFirst().get();
                Gson gson = kzbEditorModel.gson;
                // deep copy through JSON before swapping in the new image
                KzbLayers.LayerItem copy = gson.fromJson(gson.toJson(layer), KzbLayers.LayerItem.class);
                copy.imageBytes = kzbEditorModel.importImage(uri).imageBytes;
                ArrayList layers = kzbEditorModel.document.layers;
                // Validation runs on a candidate list with the copy swapped in, letting the check
                // see the final layer set without changing the document.
                ArrayList list = new ArrayList<>(layers);
                int indexOf = list.indexOf(layer);
                list.set(indexOf, copy);
                KzbLayers.validateLayers(list);
                File themeDir = kzbEditorModel.themeDir;
                String fileName = "layer-" + layerId + ".png";
                KzbEditorModel.writeFileAtomic(new File(themeDir, fileName), copy.imageBytes);
                kzbEditorModel.document.layers.set(indexOf, copy);
                DiPlusTheme document = kzbEditorModel.document;
                // Both counters go up after the swap so anything comparing versions sees the new
                // image.
                document.imageVersion++;
                document.revision++;
                return;
            }
            // Replaces the editor's document with a theme built from the URI in argument, or from
            // no source bytes when it is null, using the upload object in extra. On success the
            // base file is rewritten and the editor's draft, background and undo state are reset;
            // whether it succeeds or fails, the upload is closed and detached from the model.
            case 17: {
                KzbEditorModel kzbEditorModel2 = (KzbEditorModel) this.target;
                Uri uri4 = (Uri) this.argument;
                KzbThemeUpload upload = (KzbThemeUpload) this.extra;
                try {
                    byte[] bArrReadStream;
                    if (uri4 != null) {
                        InputStream inputStreamOpenInputStream2 = kzbEditorModel2.getApplication().getContentResolver()
                                .openInputStream(uri4);
                        try {
                            if (inputStreamOpenInputStream2 == null) {
                                throw new IOException();
                            }
                            bArrReadStream = ThemeArchive.readStream(inputStreamOpenInputStream2);
                            // The parse result is discarded; it runs only so that bytes ThemeFile
                            // cannot parse fail here, before anything is written.
                            ThemeFile.parse(bArrReadStream);
                        } catch (Throwable th7) {
                            if (inputStreamOpenInputStream2 != null) {
                                try {
                                    inputStreamOpenInputStream2.close();
                                } catch (Throwable th8) {
                                    th7.addSuppressed(th8);
                                }
                            }
                            throw th7;
                        }
                        inputStreamOpenInputStream2.close();
                    } else {
                        bArrReadStream = null;
                    }
                    // Fails with IOException only when the theme folder neither exists nor can be
                    // created.
                    if (!kzbEditorModel2.themeDir.isDirectory() && !kzbEditorModel2.themeDir.mkdirs()) {
                        throw new IOException();
                    }
                    File fontDirectory = new File(kzbEditorModel2.themeDir, "fonts");
                    // With no URI the upload's roundTrip receives null; otherwise it receives the
                    // bytes as encoded against the fonts folder.
                    byte[] bArr2 = upload.roundTrip(bArrReadStream != null
                            ? upload.encodeFile(fontDirectory, bArrReadStream)
                            : bArrReadStream);
                    DiPlusTheme diPlusTheme = new DiPlusTheme(bArr2);
                    diPlusTheme.sourceFile = new File(kzbEditorModel2.themeDir, "fonts");
                    diPlusTheme.getComponentIndex();
                    // Schedules an UploadCloser on the upload to run after 180 seconds.
                    // shutdownNow in the finally below drops that task if it has not started, so
                    // it only runs when font syncing takes longer than 180 seconds.
                    ScheduledExecutorService scheduledExecutorServiceNewSingleThreadScheduledExecutor = Executors
                            .newSingleThreadScheduledExecutor();
                    scheduledExecutorServiceNewSingleThreadScheduledExecutor
                            .schedule(new UploadCloser(upload, 0), 180L,
                                    TimeUnit.SECONDS);
                    try {
                        new FontCache(fontDirectory).syncFonts(diPlusTheme,
                                new UploadConnector(upload, 0));
                    } finally {
                        scheduledExecutorServiceNewSingleThreadScheduledExecutor.shutdownNow();
                    }
                    // The base file is written only after font syncing succeeded, so a failed sync
                    // leaves the previous base file on disk.
                    KzbEditorModel.writeFileAtomic(new File(kzbEditorModel2.themeDir, "base.kzb"), bArr2);
                    kzbEditorModel2.prepareTheme(diPlusTheme);
                    kzbEditorModel2.document = diPlusTheme;
                    kzbEditorModel2.pendingBytes = null;
                    kzbEditorModel2.backgroundFile = null;
                    // Clears every background name slot while keeping the array's length.
                    Arrays.fill(kzbEditorModel2.backgroundNames, null);
                    kzbEditorModel2.revision = 0;
                    kzbEditorModel2.undoStack.clear();
                    kzbEditorModel2.redoStack.clear();
                    kzbEditorModel2.saveDraft();
                } finally {
                    upload.close();
                    kzbEditorModel2.upload = null;
                }
                return;
            }
            // Shows a thumbnail only if the holder is still bound to the path it was made for: a
            // holder reused for another video since then keeps its current image.
            case 18: {
                String str = (String) this.target;
                PlayerFragment.VideoViewHolder videoViewHolder = (PlayerFragment.VideoViewHolder) this.argument;
                Bitmap bitmapCreateVideoThumbnail = (Bitmap) this.extra;
                if (str.equals(videoViewHolder.thumbnailPath)) {
                    videoViewHolder.thumbnailView.setImageBitmap(bitmapCreateVideoThumbnail);
                }
                return;
            }
            // Streams a media file from the track source's URI to its sink. argument reads the
            // video track and extra the audio track, samples are taken in timestamp order, key
            // frames carry the codec config bytes in front, and after each packet the loop waits
            // on pending network writes. The loop stops when both tracks end or running turns
            // false.
            case 19: {
                TrackSource trackSource = (TrackSource) this.target;
                MediaExtractor mediaExtractor = (MediaExtractor) this.argument;
                MediaExtractor mediaExtractor2 = (MediaExtractor) this.extra;
                String path = trackSource.uri.getPath();
                mediaExtractor.setDataSource(path);
                trackSource.audioTrack = -1;
                trackSource.videoTrack = -1;
                int trackCount = mediaExtractor.getTrackCount();
                for (int i5 = 0; i5 < trackCount; i5++) {
                    // If a file has several video or audio tracks, the last one of each kind wins.
                    // HEVC maps to H265, any other video type to H264, and every audio track is
                    // treated as AAC.
                    String strString = mediaExtractor.getTrackFormat(i5).getString("mime");
                    if (strString.startsWith("video/")) {
                        trackSource.videoCodec = strString.equals("video/hevc") ? JTRTAVCodeType.H265
                                : JTRTAVCodeType.H264;
                        trackSource.videoTrack = i5;
                    } else if (strString.startsWith("audio/")) {
                        trackSource.audioTrack = i5;
                        trackSource.audioCodec = JTRTAVCodeType.AAC;
                    }
                }
                int videoTrack = trackSource.videoTrack;
                // A file without video is rejected; one without audio still streams its video
                // alone.
                if (videoTrack < 0) {
                    throw new RuntimeException(androidx.camera.camera2.internal.v_2.a("No video track found in ", path));
                }
                mediaExtractor.selectTrack(videoTrack);

                MediaFormat mediaFormatTrackFormat = mediaExtractor.getTrackFormat(trackSource.videoTrack);
                // For H.264 the config data is split over csd-0 and csd-1, while HEVC keeps it in
                // csd-0 and leaves csd-1 absent, which is why the second buffer may be null.
                ByteBuffer byteBuffer = mediaFormatTrackFormat.getByteBuffer("csd-0");
                ByteBuffer byteBuffer2 = mediaFormatTrackFormat.getByteBuffer("csd-1");
                // codec config bytes stay in front of the sample data
                int limit = byteBuffer.limit() + (byteBuffer2 == null ? 0 : byteBuffer2.limit());
                ByteBuffer bufferAllocate = ByteBuffer.allocate(mediaFormatTrackFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) + limit);
                int iArrayOffset = bufferAllocate.arrayOffset();
                bufferAllocate.put(byteBuffer);
                if (byteBuffer2 != null) {
                    bufferAllocate.put(byteBuffer2);
                }
                ((Buffer) bufferAllocate).mark();
                // Without audio the audio time is pinned at Long.MAX_VALUE, so the comparison
                // below always picks video.
                boolean hasAudio = trackSource.audioTrack >= 0;
                long audioTime = Long.MIN_VALUE;
                ByteBuffer bufferAllocate2 = null;
                boolean firstAudio;
                int audioHeader;
                long videoTime;
                int iArrayOffset2;
                boolean videoMore;
                boolean audioMore;
                if (hasAudio) {
                    mediaExtractor2.setDataSource(path);
                    mediaExtractor2.selectTrack(trackSource.audioTrack);
                    MediaFormat mediaFormatTrackFormat2 = mediaExtractor2.getTrackFormat(trackSource.audioTrack);
                    ByteBuffer byteBuffer3 = mediaFormatTrackFormat2.getByteBuffer("csd-0");
                    audioHeader = byteBuffer3.limit();
                    bufferAllocate2 = ByteBuffer.allocate(mediaFormatTrackFormat2.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) + audioHeader);
                    iArrayOffset2 = bufferAllocate2.arrayOffset();
                    bufferAllocate2.put(byteBuffer3);
                    ((Buffer) bufferAllocate2).mark();
                    audioMore = true;
                    videoMore = true;
                    videoTime = Long.MIN_VALUE;
                    firstAudio = true;
                } else {
                    firstAudio = true;
                    audioHeader = 0;
                    videoTime = Long.MIN_VALUE;
                    audioTime = Long.MAX_VALUE;
                    iArrayOffset2 = 0;
                    videoMore = true;
                    audioMore = false;
                }

                // interleave the tracks by taking the one with the earlier next sample
                while (trackSource.running && (videoMore || audioMore)) {
                    // Ties go to video. Example: next video at 33000 µs and next audio at 21000 µs
                    // read audio first; after that audio sample moves to 42000, video is read.
                    if (videoTime <= audioTime) {
                        int iArrayOffset3 = iArrayOffset + limit;
                        int iReadSampleData2 = mediaExtractor.readSampleData(bufferAllocate, iArrayOffset3);
                        // A negative read means the track has ended: its time becomes
                        // Long.MAX_VALUE so the other track alone is drained.
                        if (iReadSampleData2 < 0) {
                            videoTime = Long.MAX_VALUE;
                            videoMore = false;
                            continue;
                        }
                        MediaCodec.BufferInfo bufferInfo2 = new MediaCodec.BufferInfo();
                        bufferInfo2.flags = mediaExtractor.getSampleFlags();
                        bufferInfo2.presentationTimeUs = mediaExtractor.getSampleTime();
                        ((Buffer) bufferAllocate).reset();
                        // Flag bit 1 marks a sync (key) frame: its packet starts at the buffer
                        // start and spans config bytes plus sample, so a receiver joining at a key
                        // frame gets the config; other frames send only the sample bytes.
                        if ((bufferInfo2.flags & 1) != 0) {
                            trackSource.sink.packetize(bufferInfo2, trackSource.videoCodec, bufferAllocate.array(), iArrayOffset, iReadSampleData2 + limit, 0);
                        } else {
                            trackSource.sink.packetize(bufferInfo2, trackSource.videoCodec, bufferAllocate.array(), iArrayOffset3, iReadSampleData2, 0);
                        }
                        videoMore = mediaExtractor.advance();
                        videoTime = videoMore ? mediaExtractor.getSampleTime() : Long.MAX_VALUE;
                    } else {
                        int iReadSampleData = mediaExtractor2.readSampleData(bufferAllocate2, iArrayOffset + audioHeader);
                        if (iReadSampleData < 0) {
                            audioTime = Long.MAX_VALUE;
                            audioMore = false;
                            continue;
                        }
                        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                        bufferInfo.set(0, iReadSampleData, mediaExtractor2.getSampleTime(), mediaExtractor2.getSampleFlags());
                        ((Buffer) bufferAllocate2).reset();
                        Jt1078Session rtspServerB = trackSource.sink;
                        JTRTAVCodeType jTRTAVCodeTypeValueOf = trackSource.audioCodec;
                        // Only the first audio packet carries the audio config bytes in front;
                        // later packets hold the sample alone. The last argument is 0 for video
                        // and 1 for audio.
                        if (firstAudio) {
                            rtspServerB.packetize(bufferInfo, jTRTAVCodeTypeValueOf, bufferAllocate2.array(), iArrayOffset2, iReadSampleData + audioHeader, 1);
                            firstAudio = false;
                        } else {
                            rtspServerB.packetize(bufferInfo, jTRTAVCodeTypeValueOf, bufferAllocate2.array(), iArrayOffset2 + audioHeader, iReadSampleData, 1);
                        }
                        audioMore = mediaExtractor2.advance();
                        audioTime = audioMore ? mediaExtractor2.getSampleTime() : Long.MAX_VALUE;
                    }
                    // Waiting on every pending write ties the reading pace to the network;
                    // interruptions are swallowed so the loop keeps going until running or the
                    // tracks end it.
                    NettyClient nettyClient = trackSource.sink.channel.output;
                    if (nettyClient != null) {
                        for (ChannelFuture channelFuture : nettyClient.pendingWrites) {
                            try {
                                channelFuture.sync();
                            } catch (InterruptedException unused4) {
                            }
                        }
                    }
                }
                return;
            }
            default: {
                // Completes a socket read: the buffer in argument holds what was received, and its
                // bytes are copied out and handed to the server's listener with the channel from
                // extra.
                ReadHandler readHandler = (ReadHandler) this.target;
                ByteBuffer byteBuffer4 = (ByteBuffer) this.argument;
                AsynchronousSocketChannel asynchronousSocketChannel = (AsynchronousSocketChannel) this.extra;
                ((Buffer) byteBuffer4).flip();
                byte[] bArr3 = new byte[byteBuffer4.remaining()];
                byteBuffer4.get(bArr3);
                readHandler.server.listener.onCommand(asynchronousSocketChannel, bArr3);
                return;
            }
        }
    }

    /**
     * Keeps the device awake: turns Wi-Fi on through the svc shell command when launched KPL apps
     * are counted and Wi-Fi is off, runs a BackgroundTask built with the power manager and code 6
     * when the gate's wait time has passed, and always reschedules. It returns false in every
     * path.
     */
    public final boolean runKeepAwake() throws IOException {
        WifiManager wifiManager = (WifiManager) this.target;
        ScreenGuard screenGuard = (ScreenGuard) this.argument;
        PowerManager powerManager = (PowerManager) this.extra;
        if (KplLauncher.activeCount > 0 && !wifiManager.isWifiEnabled()) {
            // exec starts the command and returns without waiting for it or checking its exit
            // status.
            Runtime.getRuntime().exec(new String[]{"svc", "wifi", "enable"});
        }
        ScreenGuard.Gate gate = screenGuard.gate;
        // elapsedRealtime keeps counting through deep sleep, so the gate's time comparison is not
        // thrown off while the device sleeps.
        long elapsedRealtime = SystemClock.elapsedRealtime();
        BackgroundTask task = new BackgroundTask(powerManager, 6);
        // The time check and the task run together under the gate's lock, so no other thread
        // holding that lock can change nextAllowedTime between them.
        synchronized (gate) {
            if (elapsedRealtime >= gate.nextAllowedTime) {
                task.run();
            }
        }
        // Rescheduling happens whether or not the task ran this time.
        screenGuard.reschedule();
        return false;
    }

    /**
     * Passes new transformation info on to the output surface (extra): its rotation becomes the
     * info's rotation relative to the input surface (argument), mirrored inputs turning the other way.
     */
    @Override
    public final void onTransformationInfoUpdate(SurfaceRequest.TransformationInfo info) {
        SurfaceEdge input = (SurfaceEdge) this.argument;
        // Example: info rotation 90 and input rotation 270 give -180 before within360; with input
        // rotation 0 and a mirroring input, 90 becomes -90.
        int rotationDegrees = info.getRotationDegrees() - input.getRotationDegrees();
        if (input.isMirroring()) {
            rotationDegrees = -rotationDegrees;
        }
        ((SurfaceEdge) this.extra).updateTransformation(TransformUtils.within360(rotationDegrees));
    }
}
