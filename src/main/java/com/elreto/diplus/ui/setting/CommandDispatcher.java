package com.elreto.diplus.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.bydauto.doorlock.BYDAutoDoorLockDevice;
import android.hardware.bydauto.dtc.BYDAutoDtcDevice;
import android.hardware.bydauto.energy.BYDAutoEnergyDevice;
import android.hardware.bydauto.engine.BYDAutoEngineDevice;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.text.TextUtils;
import android.util.ArraySet;
import android.util.Base64;
import android.util.Log;
import android.view.TextureView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.SwitchPreferenceCompat;
import androidx.preference.TwoStatePreference;

import app.aps.ServiceLauncher;
import app.byd.BydDeviceFactory;
import app.byd.DataRecorder;
import app.byd.LogWriter;
import app.byd.ServiceCallbacks;
import app.command.RunnerDelegate;
import app.dvr.config.DeviceSettings;
import app.render.FrameRenderer;
import app.storage.FileRegistry;
import app.util.AppUtils;
import app.util.SystemUtil;

import com.elreto.diplus.R;
import com.elreto.diplus.activity.NaviActivity;
import com.elreto.diplus.safe.BydLogger;
import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.safe.VehicleControlBase;
import com.elreto.diplus.cmd.CarCommand;
import com.elreto.diplus.cmd.ParkedScreenCommand;
import com.elreto.diplus.cmd.ConditionContext;
import com.elreto.diplus.common.RecordStorageManager;
import com.elreto.diplus.display.theme.DiPlusTheme;
import com.elreto.diplus.display.theme.KzbLayers;
import com.elreto.diplus.display.theme.KzbThemeUpload;
import com.elreto.diplus.display.theme.ThemeBuilder;
import com.elreto.diplus.host.persistent.KindedIntConsumer;
import com.elreto.diplus.service.P2000Service;
import com.elreto.diplus.ui.setting.sentry.AccSentrySettingFragment;
import com.elreto.diplus.ui.setting.sentry.CdrSettingFragment;
import com.elreto.diplus.ui.theme.KzbEditorModel;
import com.elreto.diplus.ui.video.PlayerFragment;
import com.elreto.media.DiMp4CusInfo;
import com.elreto.media.DipStream2Mp4;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.Date;
import java.util.Hashtable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CommandDispatcher implements SafeRunner.VoidTask, SafeRunner.ResultTask, Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener, KzbEditorModel.ThrowingTask  {
    public final int kind;
    public final Object target;
    public final Object payload;
	
	@Override
    public final boolean onPreferenceChange(final Preference preference, final Object newValue) {
	    switch(kind) {
			case 3: {
			    final VctrlFragment fragment = (VctrlFragment) target;
				final ListPreference listPreference = (ListPreference) payload;
                fragment.naviActivity.state.setCarDistance(listPreference.findIndexOfValue((String) newValue));
                fragment.naviActivity.applyPendingSettings();
                return true;
			}
			case 4: {
			    final VctrlFragment fragment = (VctrlFragment) target;
				final EditTextPreference textPreference = (EditTextPreference) payload;
                // 保存命令
                final String command = ((String) newValue).trim();
                fragment.naviActivity.state.setBootCmd(command);
                textPreference.setText(fragment.naviActivity.state.bootCmd);
                fragment.naviActivity.applyPendingSettings();
                return false;
			}
			case 5: {
			    final XiaoDiFragment fragment = (XiaoDiFragment) target;
				final ListPreference listPreference = (ListPreference) payload;
                fragment.naviActivity.state.setYm(listPreference.findIndexOfValue((String) newValue));
                fragment.naviActivity.applyPendingSettings();
                return true;
			}
			case 6: {
				final XiaoDiFragment fragment = (XiaoDiFragment) target;
				final EditTextPreference textPreference = (EditTextPreference) payload;
                try {
                    final int delay = Integer.parseInt((String) newValue);
                    if(delay > 5000 || delay < 0) {
                        return false;
                    } else {
                        fragment.naviActivity.state.setXiaodiCommandDelayMillis(delay);
                        textPreference.setText(String.valueOf(fragment.naviActivity.state.xiaodiCommandDelayMillis));
                        fragment.naviActivity.applyPendingSettings();
                    }
                } catch(final Throwable error) {
                    return false;
                }
	            
                return false;
			}
			case 7: {
				final AccSentrySettingFragment fragment = (AccSentrySettingFragment) target;
				final ListPreference listPreference = (ListPreference) payload;
                final NaviActivity activity = fragment.naviActivity;
                activity.state.setSentryAccuracyLevel(listPreference.findIndexOfValue((String) newValue));
                activity.applyPendingSettings();
                return true;
			}
			default: {
                final CdrSettingFragment fragment = (CdrSettingFragment) target;
	            final TwoStatePreference switchPreference = (SwitchPreferenceCompat) payload;
	            final boolean enabled = ((boolean) ((Boolean) newValue));
                final NaviActivity activity = fragment.naviActivity;
                if(enabled && activity.state.panoramaCdrMode == 2) {
                    new AlertDialog.Builder(activity).setTitle(R.string.sentry_rear_cdr_confirm_title).setMessage(R.string.sentry_rear_cdr_confirm_message).setPositiveButton(R.string.sentry_rear_cdr_confirm_positive, new androidx.media3.ui.o_2(14, fragment, switchPreference)).setNegativeButton(android.R.string.cancel, null).show();
                    return false;
                }

                activity.state.setRearCdr(enabled);
                activity.applyPendingSettings();
                if(switchPreference.isChecked() != enabled) {
                    switchPreference.setChecked(enabled);
                }
	            
                return true;
			}

		}
	}

    @Override
    public final boolean onPreferenceClick(final Preference preference) {
        final TestSettingFragment fragment = (TestSettingFragment) target;
        final Preference titlePreference = (Preference)payload;
        final NaviActivity activity = fragment.naviActivity;
        int titleRes;
        if (activity.bydData == null) {
            BydLogger logger = new BydLogger();
            activity.bydData = logger;
            ArraySet<DataRecorder> set = logger.recorders;
            logger.enabled = true;
            logger.fieldMap = new Hashtable<>();
            logger.valueMap = new Hashtable<>();
            logger.typeMap = new Hashtable<>();
            Context context = AppUtils.getAppContext(activity);
            logger.logFile = new File(context.getFilesDir(), "byd-data-log");
            SafeRunner.runQuietly(logger::loadFieldList);
            logger.queue = new LinkedBlockingQueue<>();
            logger.addSource("ADAS", new BydDeviceFactory(context, 6));
            logger.addSource("Audio", new BydDeviceFactory(context, 17));
            logger.addSource("Aux", new BydDeviceFactory(context, 28));
            logger.addSource("Ac", new ServiceCallbacks(context, 8));
            logger.addSource("Bodywork", new ServiceCallbacks(context, 9));
            logger.addSource("BigData", new ServiceCallbacks(context, 10));
            logger.addSource("Charging", new ServiceCallbacks(context, 11));
            logger.addSource("Collision", new ServiceCallbacks(context, 12));
            logger.addSource("CpuTemprature", new ServiceCallbacks(context, 13));
            // 设备类在部分车机上不存在，缺失时跳过
            try {
                BYDAutoDoorLockDevice myObj1 = BYDAutoDoorLockDevice.getInstance(context);
                DataRecorder dataRecorder1 = new DataRecorder("DoorLock", myObj1, logger.queue);
                dataRecorder1.device.registerListener(dataRecorder1);
                set.add(dataRecorder1);
            } catch (NoClassDefFoundError e4) {
            }
            try {
                BYDAutoDtcDevice myObj2 = BYDAutoDtcDevice.getInstance(context);
                DataRecorder dataRecorder2 = new DataRecorder("Dtc", myObj2, logger.queue);
                dataRecorder2.device.registerListener(dataRecorder2);
                set.add(dataRecorder2);
            } catch (NoClassDefFoundError e5) {
            }
            try {
                BYDAutoEngineDevice myObj3 = BYDAutoEngineDevice.getInstance(context);
                DataRecorder dataRecorder3 = new DataRecorder("Engine", myObj3, logger.queue);
                dataRecorder3.device.registerListener(dataRecorder3);
                set.add(dataRecorder3);
            } catch (NoClassDefFoundError e6) {
            }
            try {
                BYDAutoEnergyDevice myObj4 = BYDAutoEnergyDevice.getInstance(context);
                DataRecorder dataRecorder4 = new DataRecorder("Energy", myObj4, logger.queue);
                dataRecorder4.device.registerListener(dataRecorder4);
                set.add(dataRecorder4);
            } catch (NoClassDefFoundError e7) {
            }
            logger.addSource("FuncNotice", new BydDeviceFactory(context, 0));
            logger.addSource("GB", new BydDeviceFactory(context, 1));
            logger.addSource("Gearbox", new BydDeviceFactory(context, 2));
            logger.addSource("Instrument", new BydDeviceFactory(context, 3));
            logger.addSource("Light", new BydDeviceFactory(context, 4));
            logger.addSource("Location", new BydDeviceFactory(context, 5));
            logger.addSource("Motor", new BydDeviceFactory(context, 7));
            logger.addSource("Mqtt", new BydDeviceFactory(context, 8));
            logger.addSource("Ota", new BydDeviceFactory(context, 9));
            logger.addSource("Panorama", new BydDeviceFactory(context, 10));
            logger.addSource("Phone", new BydDeviceFactory(context, 11));
            logger.addSource("PM2p5", new BydDeviceFactory(context, 12));
            logger.addSource("Power", new BydDeviceFactory(context, 13));
            logger.addSource("Qcfs", new BydDeviceFactory(context, 14));
            logger.addSource("Radar", new BydDeviceFactory(context, 15));
            logger.addSource("Radio", new BydDeviceFactory(context, 16));
            logger.addSource("RearViewMirror", new BydDeviceFactory(context, 18));
            logger.addSource("Reminder", new BydDeviceFactory(context, 19));
            logger.addSource("Rescue", new BydDeviceFactory(context, 20));
            logger.addSource("RSE", new BydDeviceFactory(context, 21));
            logger.addSource("Speed", new BydDeviceFactory(context, 22));
            logger.addSource("Statistic", new BydDeviceFactory(context, 23));
            logger.addSource("Setting", new BydDeviceFactory(context, 24));
            logger.addSource("Security", new BydDeviceFactory(context, 25));
            logger.addSource("SafetyBelt", new BydDeviceFactory(context, 26));
            logger.addSource("Sensor", new BydDeviceFactory(context, 27));
            logger.addSource("Signal", new BydDeviceFactory(context, 29));
            logger.addSource("Special", new ServiceCallbacks(context, 0));
            logger.addSource("Test", new ServiceCallbacks(context, 1));
            logger.addSource("Time", new ServiceCallbacks(context, 2));
            logger.addSource("Tyre", new ServiceCallbacks(context, 3));
            logger.addSource("VehicleData", new ServiceCallbacks(context, 4));
            logger.addSource("Version", new ServiceCallbacks(context, 5));
            logger.addSource("Wiper", new ServiceCallbacks(context, 6));
            logger.addSource("Yun", new ServiceCallbacks(context, 7));
            new Thread(new LogWriter(logger)).start();
            titleRes = R.string.test_log_byd_data_stop;
        } else {
            activity.saveBydData();
            titleRes = R.string.test_log_byd_data_start;
        }

        titlePreference.setTitle(titleRes);
        return false;
    }
	
	@Override
	public final Object call() throws PackageManager.NameNotFoundException, ParseException {
	    switch(kind) {
		    case 1: {
			    final PackageManager packageManager = (PackageManager) target;
			    final String packageName = (String) payload;
                final ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
                return info.enabled;
		    }
            case 8: {
                final AccSentrySettingFragment fragment = (AccSentrySettingFragment) target;
	            final String value = ((String) payload);
                final NaviActivity activity = fragment.naviActivity;
                activity.state.setSentryFileMb(Double.parseDouble(value));
                activity.applyPendingSettings();
	            return Boolean.TRUE;
            }
		    case 14: {
			    final PlayerFragment.StatusCallback task = (PlayerFragment.StatusCallback) target;
			    final String time = (String) payload;
                
                final long endTime = AppUtils.logTimeFormat.parse(time).getTime();
                final Date now = new Date();
                return SystemUtil.formatDuration(task.outer.activity, (endTime - now.getTime()) / 1000);
		    }
            case 16: {
                final ServiceLauncher.Session session = (ServiceLauncher.Session) target;
	            final String command = ((String) payload);
	            
                final int callingUid = Binder.getCallingUid();
                // 仅接受 system、shell 或目标应用的调用
                if(callingUid == 1000 || callingUid == 2000 || callingUid == session.outer.targetUid) {
                    if(TextUtils.equals(command, "kpu1")) {
                        AppUtils.vinProvider.applyKpu(1);
                        return null;
                    }
                    
                    if(TextUtils.equals(command, "kpu0")) {
                        AppUtils.vinProvider.applyKpu(0);
                        return null;
                    }
                    
                    P2000Service.sendCommand(command, false);
                }
                
                return null;
            }
            case 17: {
                final RunnerDelegate main = (RunnerDelegate) target;
	            final CarCommand command = (CarCommand) payload;
                final VehicleControlBase eCommand = main.byd;
                final DeviceSettings config = main.config;
                RunnerDelegate.HostActions provider = main.hostPort;
                Runnable anim = main.finishAction;
                boolean requireAction = true;
                final int type = command.commandType;
                switch(type) {
                    case 1: {
                        provider.finishActivity();
                        break;
                    }
                    case 2: {
                        eCommand.triggerAction0();
                        break;
                    }
                    case 3: {
                        eCommand.adjustAcTempUp(1);
                        break;
                    }
                    case 4: {
                        eCommand.adjustAcTempUp(-1);
                        break;
                    }
                    case 5: {
                        provider.pauseMedia();
                        break;
                    }
                    case 6: {
                        eCommand.sendVideoButton(294);
                        break;
                    }
                    case 7: {
                        if(command.subType == 2) {
                            provider.flushLog();
                        } else {
                            provider.setScreenOn(true);
                        }
                        break;
                    }
                    case 8: {
                        provider.setScreenOn(false);
                        break;
                    }
                    case 9: {
                        
                        eCommand.setAllWindowState(5, 5, 5, 5);
                        break;
                    }
                    case 10: {
                        eCommand.triggerAction4();
                        break;
                    }
                    case 11: {
                        eCommand.triggerAction5();
                        break;
                    }
                    case 12: {
                        int subType = command.subType;
                        switch(subType) {
                            case 0: {
                                eCommand.setSocTargetFromElec();
                                break;
                            }
                            case 1: {
                                eCommand.setSocTargetDefault();
                                break;
                            }
                            case 2: {
                                eCommand.setSocTargetClamped(command.argument);
                                break;
                            }
                            case 3: {
                                eCommand.setSocSaveMode(command.argument);
                                break;
                            }
                            case 4: {
                                eCommand.setSettingValue(command.argument);
                                break;
                            }
                            case 5: {
                                eCommand.setRoofState(command.argument);
                                break;
                            }
                            case 6: {
                                eCommand.setEnergyFeedback(command.argument);
                                break;
                            }
                            case 7: {
                                eCommand.setHeadlampLevel(command.argument);
                                break;
                            }
                            case 8: {
                                eCommand.setSteerAssist(command.argument);
                                break;
                            }
                            case 9: {
                                eCommand.setAebState(command.argument);
                                break;
                            }
                            case 10: {
                                eCommand.setBrakeFootSense(command.argument);
                                break;
                            }
                            case 11: {
                                provider.setPageCount(command.argument);
                                break;
                            }
                        }
                        break;
                    }
                    case 13: {
                        eCommand.executeCommand(command.subType, command.argument);
                        break;
                    }
                    case 14: {
                        if(main.active && command.subType == -1) {
                            provider.displayText("dipoweroff 9 1");
                            break;
                        }

                        if(main.active && command.subType == -2) {
                            provider.displayText("dipoweron 9 ACC_ON");
                            break;
                        }

                        if(command.subType == 1) {
                            provider.displayText("lightOff");
                            break;
                        }
                        
                        eCommand.triggerAction3();
                        provider.resetState();
                        provider.stopTimers();
                        break;
                    }
                    case 15: {
			            int subType = command.subType;
                        switch(subType) {
                            case 0: {
                                provider.clearPendingActions();
                                break;
                            }
                            case 1: {
                                provider.startListening();
                                break;
                            }
                            case 2: {
                                provider.runShell("am broadcast -a AUTONAVI_STANDARD_BROADCAST_RECV -n com.autonavi.amapauto/com.autonavi.amapauto.adapter.internal.AmapAutoBroadcastReceiver --ei KEY_TYPE 10048 --ei EXTRA_DAY_NIGHT_MODE 1");
                                break;
                            }
                            case 3: {
                                provider.runShell("am broadcast -a AUTONAVI_STANDARD_BROADCAST_RECV -n com.autonavi.amapauto/com.autonavi.amapauto.adapter.internal.AmapAutoBroadcastReceiver --ei KEY_TYPE 10048 --ei EXTRA_DAY_NIGHT_MODE 2");
                            }
                        }
                        break;
                    }
                    case 16: {
                        provider.moveCursor(command.subType, command.argument, command.numericValue, command.scale, command.text, command.payload);
                        break;
                    }
                    case 17: {
                        provider.setEnabledState(true);
                        break;
                    }
                    case 18: {
                        provider.setEnabledState(false);
                        break;
                    }
                    case 19: {
                        config.setEnableSentry(true);
                        anim.run();
                        break;
                    }
                    case 20: {
                        config.setEnableSentry(false);
                        anim.run();
                        break;
                    }
                    case 21: {
                        int id = command.subType;
                        double diff = command.numericValue;
                        ConditionContext helper = ConditionContext.getInstance();
                        if(helper.isValidId(id)) {
                            helper.values[id - 1] = diff;
                        }
                        break;
                    }
                    case 22: {
                        ConditionContext helper;
                        if(command.scale != 1.0) {
                            helper = ConditionContext.getInstance();
                            int id = command.subType;
                            int value1 = command.argument;
                            if(helper.isValidId(id)) {
                                helper.updateValue(id, helper.items.getById(value1));
                            }
                        } else {
                            helper = ConditionContext.getInstance();
                            int id = command.subType;
                            String str = command.text;
                            if(helper.isValidId(id)) {
                                helper.updateValue(id, helper.items.byName.getOrDefault(str, null));
                            }
                        }

                        break;
                    }
                    case 23: {
                        provider.releaseLock();
                        break;
                    }
                    case 24: {
                        eCommand.adjustAcTempDown(1);
                        break;
                    }
                    case 25: {
                        eCommand.adjustAcTempDown(-1);
                        break;
                    }
                    case 26: {
                        eCommand.setAcControlMode(true);
                        break;
                    }
                    case 27: {
                        eCommand.sendVideoButton(3001);
                        break;
                    }
                    case 28: {
                        eCommand.sendVideoButton(3006);
                        break;
                    }
                    case 29: {
                        eCommand.sendVideoButton(3002);
                        break;
                    }
                    case 30: {
                        eCommand.sendVideoButton(3007);
                        break;
                    }
                    case 31: {
                        eCommand.sendVideoButton(3003);
                        break;
                    }
                    case 32: {
                        eCommand.sendVideoButton(3004);
                        break;
                    }
                    case 33: {
                        eCommand.sendVideoButton(3008);
                        break;
                    }
                    case 34: {
                        eCommand.setCommandA(1, 1);
                        break;
                    }
                    case 35: {
                        eCommand.setCommandA(1, 2);
                        break;
                    }
                    case 36: {
                        eCommand.setCommandA(1, 3);
                        break;
                    }
                    case 37: {
                        eCommand.setCommandA(2, 1);
                        break;
                    }
                    case 38: {
                        eCommand.setCommandA(2, 2);
                        break;
                    }
                    case 39: {
                        eCommand.setCommandA(2, 3);
                        break;
                    }
                    case 40: {
                        eCommand.setCommandB(1, 1);
                        break;
                    }
                    case 41: {
                        eCommand.setCommandB(1, 2);
                        break;
                    }
                    case 42: {
                        eCommand.setCommandB(1, 3);
                        break;
                    }
                    case 43: {
                        eCommand.setCommandB(2, 1);
                        break;
                    }
                    case 44: {
                        eCommand.setCommandB(2, 2);
                        break;
                    }
                    case 45: {
                        eCommand.setCommandB(2, 3);
                        break;
                    }
                    case 46: {
                        provider.setStatus(1);
                        break;
                    }
                    case 47: {
                        provider.setStatus(0);
                        break;
                    }
                    case 48: {
                        int subType = command.subType;
                        int mode = 2;
                        if(subType != 0) {
                            mode = 3;
                        }

                        provider.setStatus(mode);
                        break;
                    }
                    case 49: {
                        eCommand.setAcCycleMode(true);
                        break;
                    }
                    case 50: {
                        eCommand.setAcCycleMode(false);
                        break;
                    }
                    case 51: {
                        int stage = command.subType;
                        provider.selectItem(stage);
                        break;
                    }
                    case 52: {
                        provider.selectItem(0);
                        break;
                    }
                    case 53: {
                        eCommand.setAcControlModeAlt(true);
                        break;
                    }
                    case 54: {
                        eCommand.setAcControlModeAlt(false);
                        break;
                    }
                    case 55: {
                        eCommand.setBrightnessSunshade(100);
                        break;
                    }
                    case 56: {
                        eCommand.setBrightnessSunshade(0);
                        break;
                    }
                    case 57: {
                        provider.setLocked(true);
                        break;
                    }
                    case 58: {
                        provider.setLocked(false);
                        break;
                    }
                    case 59: {
                        int subType = command.subType;
                        int speed = command.argument;
                        eCommand.openWindow(subType, speed, false);
                        break;
                    }
                    case 60: {
                        provider.moveTo(command.subType, command.argument, command.numericValue, command.scale, command.payload);
                        break;
                    }
                    case 61: {
                        int subType = command.subType;
                        provider.setBrightness(subType);
                        break;
                    }
                    case 62: {
                        int subType = command.subType;
                        switch(subType) {
                            case 0:
                            case 1: {
                                eCommand.triggerAction2();
                                break;
                            }
                            case 2: {
                                provider.closeDialog();
                                break;
                            }
                            case 3: {
                                provider.runShell("am start -n com.byd.rapidmode/com.byd.rapidmode.RapidModeActivity");
                                break;
                            }
                            case 4: {
                                provider.runShell("pm hide com.byd.autovoice");
                                provider.runShell("pm hide com.byd.autovoice.aispeech");
                                if(command.argument == 2) {
                                    main.executor.schedule(new BackgroundTask(main, 7), 3000L);
                                }

                                break;
                            }
                            case 5: {
                                provider.runShell("pm unhide com.byd.autovoice");
                                provider.runShell("pm unhide com.byd.autovoice.aispeech");
                                if(command.argument == 2) {
                                    main.executor.schedule(new BackgroundTask(main, 7), 3000L);
                                }

                                break;
                            }
                        }
                        break;
                    }
                    case 63: {
                        int subType = command.subType;
                        int speed = command.argument;
                        if(subType < 0) {
                            provider.selectTab(speed);
                        } else {
                            provider.setRange(subType, speed);
                        }
                        break;
                    }
                    case 64: {
                        eCommand.setAcDefrostState(command.subType, command.argument == 1);
                        break;
                    }
                    case 65: {
                        provider.setVisible(command.subType == 1);
                        break;
                    }
                    case 66: {
                        eCommand.setLightSwitch(command.subType);
                        break;
                    }
                    case 67: {
                        eCommand.setLightPair(command.subType == 1);
                        break;
                    }
                    case 68: {
                        provider.hideLoading();
                        break;
                    }
                    case 69: {
                        provider.showMessageAt(command.subType, command.argument, command.text);
                        break;
                    }
                    case 70: {
                        provider.refreshView();
                        break;
                    }
                    case 71: {
                        provider.setPosition(2, command.subType);
                        break;
                    }
                    case 72: {
                        provider.setPosition(3, command.subType);
                        break;
                    }
                    case 73: {
                        eCommand.setVoiceCtlBackDoor(command.argument);
                        break;
                    }
                    case 74: {
                        int subType = command.subType;
                        int keyCode = 1;
                        // 负的子类型映射为固定编号，其余一律为 11 并传入原子类型
                        switch(subType) {
                            case -11: {
                                keyCode = 10;
                                break;
                            }
                            case -10: {
                                keyCode = 9;
                                break;
                            }
                            case -9: {
                                keyCode = 8;
                                break;
                            }
                            case -8: {
                                keyCode = 7;
                                break;
                            }
                            case -7: {
                                keyCode = 12;
                                break;
                            }
                            case -6: {
                                keyCode = 6;
                                break;
                            }
                            case -5: {
                                keyCode = 5;
                                break;
                            }
                            case -4: {
                                keyCode = 4;
                                break;
                            }
                            case -3: {
                                keyCode = 3;
                                break;
                            }
                            case -2: {
                                keyCode = 2;
                                break;
                            }
                            case -1: {
                                break;
                            }
                            default: {
                                keyCode = 11;
                            }
                        }
                        
                        requireAction = provider.matchKey(keyCode, keyCode != 11 ? command.argument : subType, command.text);
                        break;
                    }
                    case 75: {
                        switch(command.subType) {
                            case 6: {
                                eCommand.setEnergyMode(command.argument);
                                break;
                            }
                            case 7: {
                                eCommand.setOperationMode(command.argument);
                                break;
                            }
                            case 8: {
                                eCommand.setSteeringWheelHeating(command.argument);
                                break;
                            }
                            case 9: {
                                eCommand.setMassageLevel(command.argument);
                                break;
                            }
                            case 10: {
                                eCommand.setMassageMode(command.argument);
                                break;
                            }
                        }
                        break;
                    }
                    case 76: {
                        String text = command.text;
                        if(command.subType != 0) {
                            text = new String(Base64.decode(text, Base64.NO_WRAP), StandardCharsets.UTF_8);
                        }
                        if(command.subType == 2) {
                            provider.runShell(text);
                        } else {
                            provider.displayText(text);
                        }
                        break;
                    }
                    case 77: {
                        int subType = command.subType;
                        if(subType == 0 || subType == 1) {
                            provider.setNamedValue(command.subType, command.text);
                            break;
                        }
                        if (subType == 2) {
                            provider.setVolumeLevel(command.argument);
                            break;
                        }
                        if (subType == 3) {
                            provider.reloadConfig();
                            break;
                        }
                        break;
                    }
                    case 78: {
                        int subType = command.subType;
                        if(subType == 0 || subType == 1) {
                            provider.setMuted(command.subType == 1);
                            break;
                        }
                        break;
                    }
                    case 79: {
                        provider.setTitle(command.text);
                        break;
                    }
                    case 80: {
                        eCommand.setIntValue(command.subType, command.argument, command.extra);
                        break;
                    }
                    case 81: {
                        if(command.subType == 0) {
                            provider.setPosition(20, command.argument);
                            break;
                        }
                        break;
                    }
                    case 82: {
                        config.setEnableTrigger(command.subType == 1);
                        anim.run();
                        break;
                    }
                    case 83: {
                        config.setEnableGonc(command.argument == 1);
                        if(config.enableGonc) {
                            main.navigator.configure(config.goncKey, config.goncCompatMode);
                        } else {
                            main.navigator.reset();
                        }
                        anim.run();
                        break;
                    }
                    case 84: {
                        provider.sendCommandArgs(command.text, command.subType, (int[]) command.payload);
                        break;
                    }
                    case 85: {
                        provider.confirmWith(command.subType == 1, command.subType == 1 ? command.payload : null);
                        break;
                    }
                    case 86: {
                        provider.applyParkedCommand(command.subType == 0, (ParkedScreenCommand) command.payload, command.text);
                        break;
                    }
                    default: {
                        requireAction = false;
                    }
                }
                return requireAction;
            }
            default: {
                final MediaMetadataRetriever[] retrievers = (MediaMetadataRetriever[]) target;
                final DiMp4CusInfo.RetrieverCallback callback = (DiMp4CusInfo.RetrieverCallback) payload;
                final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retrievers[0] = retriever;

                callback.configure(retriever);
                final Bitmap frame;
                if(Build.VERSION.SDK_INT >= 28) {
                    frame = androidx.core.view.g.e(retrievers[0]);
                } else {
                    frame = retrievers[0].getFrameAtTime();
                }

                Bitmap scaled = null;
                if(frame == null) {
                    return null;
                }
            
                scaled = Bitmap.createScaledBitmap(frame, 320, 240, false);
                frame.recycle();
                return scaled;
            }
		}
	}
	
	@Override
    public final void run() {
        switch(kind) {
            case 0: {
                final SysOptimizeFragment fragment = (SysOptimizeFragment) target;
                final String packageName = ((String) payload);
                final StringBuilder builder = new StringBuilder();
                builder.append("pm uninstall --user 0 ");
                builder.append(packageName);
                builder.append(";cmd package install-existing ");
                builder.append(packageName);
                final String shellCommand = builder.toString();
                // shell 命令以 Base64 包装后交给宿主执行
                fragment.activity.lookup("迪加执行SHELL[" + Base64.encodeToString(shellCommand.getBytes(), Base64.NO_WRAP) + "]");
                return;
            }
            case 10: {
                final KzbEditorModel model = (KzbEditorModel) target;
                final KzbThemeUpload themeUpload = (KzbThemeUpload) payload;
                try {
                    final DiPlusTheme document = model.document;
                    // 编辑中的主题由元数据生成，否则使用已导入的原始字节
                    final byte[] manifest = model.applyMapRegion((document == null) ? model.pendingBytes : ThemeBuilder.buildPreview(document, false));
                    final File themeDir = model.themeDir;
                    // 字体目录随主题一并上传
                    final File fontsDir = new File(themeDir, "fonts");
                    themeUpload.upload(themeUpload.encodeFile(fontsDir, manifest), new KindedIntConsumer(model, 3));
                    model.statusResId = R.string.theme_uploaded;
                } catch(final KzbThemeUpload.BaselineMismatch mismatch) {
                    model.statusResId = R.string.theme_upload_mismatch;
                } catch(final KzbThemeUpload.AppearanceRequired required) {
                    model.statusResId = R.string.theme_appearance_required;
                } catch(final KzbThemeUpload.AdasRequired required) {
                    model.statusResId = R.string.theme_adas_required;
                } catch(final KzbLayers.TemplateRequired required) {
                    model.statusResId = R.string.theme_layer_template_required;
                } catch(final Exception error) {
                    Log.w("KzbEditor", "主题上传未完成", error);
                    model.statusResId = model.cancelled ? R.string.theme_upload_cancelled : R.string.theme_upload_failed;
                } finally {
                    themeUpload.close();
                    model.upload = null;
                }
                return;
            }
            case 11: {
                final PlayerFragment fragment = (PlayerFragment) target;
                final File videoFile = ((File) payload);
                final Uri uri = FileProvider.getUriForFile(fragment.activity, "com.elreto.diplus.fileprovider2", videoFile);
                final Intent intent = new Intent("android.intent.action.SEND");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setType("video/*");
                intent.putExtra("android.intent.extra.STREAM", uri);
                fragment.startActivity(Intent.createChooser(intent, fragment.activity.getString(R.string.share_video)));
                return;
            }
            case 12: {
                final PlayerFragment fragment = (PlayerFragment) target;
                final Uri uri = (Uri) payload;
                final Intent intent = new Intent("android.intent.action.SEND");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setType("video/*");
                intent.putExtra("android.intent.extra.STREAM", uri);
                fragment.startActivity(Intent.createChooser(intent, fragment.activity.getString(R.string.share_video)));
                return;
            }
            case 13: {
                final PlayerFragment fragment = (PlayerFragment) target;
                final String path = ((String) payload);
                if(path.startsWith("content://")) {
                    final Intent intent2 = new Intent("android.intent.action.VIEW");
                    intent2.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent2.setDataAndType(Uri.parse(path), "video/*");
                    fragment.getContext().startActivity(intent2);
                    return;
                }
                
                final Uri fileUri = FileProvider.getUriForFile(fragment.activity, "com.elreto.diplus.fileprovider2", new File(path));
                final Intent intent = new Intent("android.intent.action.VIEW");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(fileUri, "video/*");
                fragment.getContext().startActivity(intent);
                return;
            }
            case 15: {
                final FrameRenderer renderer = (FrameRenderer) target;
                final SurfaceTexture surfaceTexture = ((SurfaceTexture) payload);
                final TextureView.SurfaceTextureListener listener = renderer.listener;
                if(listener == null) {
                    return;
                }

                if(renderer.released) {
                    return;
                }

                listener.onSurfaceTextureUpdated(surfaceTexture);
                return;
            }
            default: {
                final String dirPath = ((String) payload);
                final DipStream2Mp4.StorageHost host = (DipStream2Mp4.StorageHost) target;
                final Pattern pattern = DipStream2Mp4.TRACK_ID_PATTERN;
                final File dir = new File(dirPath);
                if(!dir.exists()) {
                    return;
                }
                
                final File[] files = dir.listFiles();
                if(files == null || files.length == 0) {
                    return;
                }
                
                final long cutoff = System.currentTimeMillis() - DipStream2Mp4.MINUTE_MILLIS;
                for(File value : files) {
                    if(value.isFile()) {
                        String name = value.getName();
                        FileRegistry register = FileRegistry.Holder.INSTANCE;
                        boolean hasFile = false;
                        synchronized(register.lock) {
                            hasFile = register.activeFiles.contains(name);
                        }
                        
                        // 跳过正在使用中的文件
                        if(!hasFile) {
                            if(cutoff > value.lastModified()) {
                                Matcher matcher = pattern.matcher(name);
                                if(!matcher.matches()) {
                                    value.delete();
                                } else {
                                    long startTime = Long.parseLong(matcher.group(1));
                                    DipStream2Mp4 converter = new DipStream2Mp4(value.getPath(), null, "", startTime, value.lastModified(), null, null, host);
                                    switch(converter.probe()) {
                                        case SUCCESS:
                                        case TARGET_WRITE_FAILED:
                                        case SKIP: {
                                            break;
                                        }
                                        case STOP: {
                                            return;
                                        }
                                        default: {
                                            value.delete();
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            
                return;
            }
        }
    }

    public CommandDispatcher(int kind, Object param1, Object param2) {
        this.kind = kind;
        this.target = param1;
        this.payload = param2;
    }

    public CommandDispatcher(String path, RecordStorageManager manager) {
        this.kind = 19;
        this.payload = path;
        this.target = manager;
    }
}
