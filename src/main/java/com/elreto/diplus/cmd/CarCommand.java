/*
 * Turns a text command into a CarCommand record. parseCommand first looks for one of the accepted
 * wake prefixes, then tries exact phrases, then prefix-plus-number phrases, and last the regular
 * expressions declared at the top, filling only the public fields each case needs. Input without a
 * prefix goes only to parseDrivingMode, which is also the fallback for prefixed content; its
 * commandType 0 means nothing matched, and parseCommand turns such leftovers into commandType 1.
 * The 投屏 branch hands its tail to parseFloatBallAction, which tries parsePrefixedCommand for each
 * action word and parseArrayCommand for bracketed number lists. All parsers are static and keep no
 * state between calls, building a fresh CarCommand each time.
 */
package com.elreto.diplus.cmd;

import android.graphics.Rect;
import android.view.KeyEvent;

import androidx.camera.camera2.interop.e;

import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.camera.fanout.render.FisheyeGridParam;
import com.elreto.diplus.floating.DipWindow;

import app.util.DeviceFeatures;
import app.tordedex.DewarpConfig;
import app.byd.EventIds;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Mutable record whose meaning is chosen by commandType; the other fields matter only as far as
 * each case fills them, and fields a case does not set keep Java's defaults of 0, 0.0 or null.
 */
public final class CarCommand {
    /**
     * The whole string must start with one of the listed wake words, and group 2 is everything
     * after it. Matching is case-sensitive, so only the lowercase spelling of the Latin wake word
     * is accepted. Because '.' does not cross line terminators, a command holding a newline fails
     * here and is treated as unprefixed.
     */
    public static final Pattern prefixPattern = Pattern.compile("^(迪迦|迪加|迪家|迪plus|奥特曼|diplus|迪\\+)(.*)");
    /**
     * Group 1 is the variable number and group 3 its integer value; groups 2 and 4 are the
     * optional square brackets. Each bracket is optional on its own, so 设置变量3=[7 also matches, and
     * only the presence of the opening bracket decides the branch taken below.
     */
    public static final Pattern setVariablePattern = Pattern.compile("^设置变量(\\d+)=(\\[){0,1}(\\d+)(\\]){0,1}");
    /**
     * The value between the braces is taken as raw text in group 2, so it may hold anything except
     * a closing brace; an empty pair {} does not match because of the +.
     */
    public static final Pattern setVariableBracePattern = Pattern.compile("^设置变量(\\d+)=\\{([^}]+)\\}");
    /**
     * Group 1 is at least one character of text before 打开, and group 3 is the number; the word 百分之
     * and the % sign are both optional. Because group 1 is greedy, it takes the text up to the
     * last 打开 that is followed by digits.
     */
    public static final Pattern openPercentPattern = Pattern.compile("(.+)打开(百分之){0,1}(\\d+)(%){0,1}");
    /**
     * Group layout used by the fisheye branch: 1 action word, 2 side, 3 camera index; 4 optional
     * crop block with 5-8 as left, right, top, bottom; 9 optional r block with 10 the number and
     * 11 the m flag; 12 optional region with 13-16; 17 optional four pairs with 18-25; 26 optional
     * bracket with 27 its text; 28 optional -c suffix with 29 the scale. The blocks must appear in
     * this order, and adding a group shifts every index after it.
     */
    public static final Pattern fishEyePattern = Pattern.compile("(仪表|打开|关闭)(前|后|左|右)鱼眼(\\d+)(\\((\\d{1,2})-(\\d{1,3})-(\\d{1,2})-(\\d{1,3})\\)){0,1}(r(\\d+)(m){0,1}){0,1}(\\((\\d+)\\.(\\d+)-(\\d+)\\.(\\d+)\\)){0,1}(\\((\\d+)\\.(\\d+)-(\\d+)\\.(\\d+)-(\\d+)\\.(\\d+)-(\\d+)\\.(\\d+)\\)){0,1}(\\[([A-Za-z0-9_.;；=:+-]+)\\]){0,1}(-c(\\d*\\.?\\d+))?");
    /**
     * Four integers written as (a.b-c.d). This pattern is tried before the exact phrases, so the
     * bare 打开合成全景 without a box is left to its own later branch.
     */
    public static final Pattern compositePanoramaPattern = Pattern.compile("打开合成全景\\((\\d+)\\.(\\d+)-(\\d+)\\.(\\d+)\\)");
    public static final Pattern sendCanPattern = Pattern.compile("发送CAN\\[(.+)\\]");
    /**
     * Group 2 is set for 点击 and group 3 for 滑动; groups 4 and 5 are the first two numbers, and
     * group 6 (holding 7-9) is the optional set of three extra numbers. A click with extra
     * numbers, or a slide without them, still matches here, and the branch below handles both
     * cases.
     */
    public static final Pattern clickSlidePattern = Pattern.compile("((点击)|(滑动))(\\d+)-(\\d+)(-(\\d+)-(\\d+)-(\\d+)){0,1}");
    /**
     * The optional T is group 1. The bracketed text in group 2 is greedy, so it may itself contain
     * brackets up to the final ].
     */
    public static final Pattern executeShellPattern = Pattern.compile("执行(T)?SHELL\\[(.+)\\]");
    public static final Pattern buttonPattern = Pattern.compile("按钮(\\d+)");
    /**
     * An optional 浮窗N before 按键 puts the window number in group 2; group 3 is the key code.
     */
    public static final Pattern floatKeyPattern = Pattern.compile("(浮窗(\\d+))?按键(\\d+)");
    /**
     * Only group 1, the integer part, is used below, so 设置SOC80.5 gives argument 80.
     */
    public static final Pattern setSocPattern = Pattern.compile("设置SOC(\\d+)(\\.\\d+)?");
    /**
     * Three numbers. When they are packed below, groups 1 and 3 are reduced modulo 24 and group 2
     * modulo 60.
     */
    public static final Pattern reserveChargePattern = Pattern.compile("预约充电(\\d+):(\\d+)-(\\d+)");
    /**
     * Three signed integers separated by colons, copied one to one into subType, argument and
     * extra.
     */
    public static final Pattern tsiiPattern = Pattern.compile("tsii:(-?\\d+):(-?\\d+):(-?\\d+)");
    /**
     * One signed integer, which becomes the argument of a commandType 81 record.
     */
    public static final Pattern asiPattern = Pattern.compile("asi:(-?\\d+)");
    /**
     * Group 1 marks the dashboard variant, 2 is a name without hyphens, and 3-6 are four integers.
     * Then comes exactly one of three tails: plain text without brackets or angle brackets (group
     * 8), text in square brackets (group 10), or text in angle brackets (group 12).
     */
    public static final Pattern hoverWindowPattern = Pattern.compile("(仪表){0,1}悬浮-([^-]+)-(\\d+)-(\\d+)-(\\d+)-(\\d+)-(([^\\[\\]<>]+)|(\\[(.+)\\])|(<(.+)>))");
    /**
     * Group 1 marks the dashboard variant, 2 is the window number and 3-6 the rectangle; the
     * optional -c block puts a decimal scale in group 8.
     */
    public static final Pattern floatWindowPattern = Pattern.compile("(仪表){0,1}浮窗(\\d+)-(\\d+)-(\\d+)-(\\d+)-(\\d+)(-c(\\d*\\.?\\d+))?");
    public static final Pattern closeFloatPattern = Pattern.compile("关闭浮窗(\\d+)");
    public static final Pattern openAppInFloatPattern = Pattern.compile("浮窗(\\d+)打开应用(.+)");
    /**
     * The target is either 主屏, which leaves group 4 null, or 浮窗N with N in group 4. Group 1
     * greedily takes the app text up to the last 移到 that still lets the rest match.
     */
    public static final Pattern moveAppPattern = Pattern.compile("应用(.+)移到(主屏|(浮窗(\\d+)))");
    /**
     * Carries a number for a few cases: the value of the unbracketed 设置变量 form, and 1.0 or 0.0 as
     * the dashboard flag of the fisheye, hover and float-window commands.
     */
    public double numericValue;
    /**
     * Set from the -c suffix of fisheye and float-window commands, and to 1.0 by the brace form of
     * 设置变量; otherwise it stays 0.0.
     */
    public double scale;
    /**
     * Case-specific object: a Rect, an array of four Rects, a DewarpConfig, a DipWindow, an int
     * array, or whatever ParkedScreenCommand.parse returns. It is null when a case sets none.
     */
    public Object payload;
    /**
     * Free text for the case: file names, raw CAN or shell text, coordinates joined by spaces,
     * window or app names, the message of a failed parked-screen parse, and similar.
     */
    public String text;
    /**
     * Selects the case. In these parsers 0 comes from parseDrivingMode or the float-ball helpers
     * when nothing valid matched. 1 marks a prefixed command that was empty, malformed or
     * unmatched. -1 is returned when the SafeRunner check accepts the content.
     */
    public int commandType;
    /**
     * Variant within the case, such as the camera slot, window number, variable number or action
     * code.
     */
    public int subType;
    /**
     * Main integer parameter of the case, for example a level, key code, percentage or packed
     * time.
     */
    public int argument;
    /**
     * Filled only by the four-argument constructor and by tsii commands.
     */
    public int extra;

    /**
     * subType, argument and extra stay 0.
     */
    public CarCommand(int commandType) {
        this.commandType = commandType;
    }

    public CarCommand(int commandType, int subType) {
        this.commandType = commandType;
        this.subType = subType;
    }

    public CarCommand(int commandType, int subType, int argument) {
        this.commandType = commandType;
        this.subType = subType;
        this.argument = argument;
    }

    /**
     * Always produces commandType 80, with the first three parameters stored in subType, argument
     * and extra. The tsii text form fills the same three fields, so the EventIds-based phrases
     * below share its layout.
     */
    public CarCommand(int remoteControlId, int baseId, int command, int type) {
        this.commandType = 80;
        this.subType = remoteControlId;
        this.argument = baseId;
        this.extra = command;
    }

    /**
     * Returns the parsed command. The result is null only when the fisheye branch cannot use its
     * bracket text, so callers must handle null. isCreaky enables the two simulation phrases, and
     * mediaSessionHelper is only passed into the SafeRunner check. Checks run in a fixed order and
     * the first match wins, so a new phrase must go before any broader prefix or pattern that
     * would also accept it.
     */
    public static CarCommand parseCommand(String command, boolean isCreaky, Object mediaSessionHelper) {
        CarCommand carCommand;
        Matcher prefixMatcher = prefixPattern.matcher(command);
        if (!prefixMatcher.matches()) {
            // Without a wake prefix, only the driving-mode phrases are recognised, and their
            // commandType 0 "no match" result is returned as it is rather than turned into 1.
            carCommand = parseDrivingMode(command);
        } else {
            String content = prefixMatcher.group(2);
            // A bare wake word with nothing after it is reported as commandType 1.
            if (content == null || content.isEmpty()) {
                carCommand = new CarCommand(1);
            } else {
                if ("关闭熄火亮屏".equals(content)) {
                    carCommand = new CarCommand(86, 0);
                } else {
                    // Any content starting with 熄火亮屏 is claimed here. The parse result goes to
                    // payload; if parsing throws IllegalArgumentException, its message goes to
                    // text and payload stays null, and the command is still returned with subType
                    // 1.
                    if (content.startsWith("熄火亮屏")) {
                        CarCommand parked = new CarCommand(86, 1);
                        try {
                            parked.payload = ParkedScreenCommand.parse(content);
                        } catch (IllegalArgumentException e) {
                            parked.text = e.getMessage();
                        }
                        carCommand = parked;
                    } else if (Boolean.TRUE.equals(SafeRunner.callOrDefault(new e(28, mediaSessionHelper, content), Boolean.FALSE))) {
                        carCommand = new CarCommand(-1);
                    } else {
                        Matcher compositePanaMatcher = compositePanoramaPattern.matcher(content);
                        if (compositePanaMatcher.matches()) {
                            int x0 = Integer.parseInt(compositePanaMatcher.group(1));
                            int y0 = Integer.parseInt(compositePanaMatcher.group(2));
                            int x1 = Integer.parseInt(compositePanaMatcher.group(3));
                            int y1 = Integer.parseInt(compositePanaMatcher.group(4));
                            // Coordinates map to Rect(left, top, right, bottom), so
                            // (10.20-300.400) gives Rect(10, 20, 300, 400). An empty or inverted
                            // box such as (300.20-10.400) is rejected as commandType 1.
                            if (x0 >= x1 || y0 >= y1) {
                                carCommand = new CarCommand(1);
                            } else {
                                carCommand = new CarCommand(85, 1);
                                carCommand.payload = new Rect(x0, y0, x1, y1);
                            }
                        } else {
                            if ("车门解锁".equals(content)) {
                                // These vehicle phrases use the four-argument constructor. Each
                                // yields commandType 80, with the first number in subType, the
                                // EventIds value in argument and the third number in extra.
                                carCommand = new CarCommand(1001, EventIds.doorLock, 1, 0);
                            } else if ("车门上锁".equals(content)) {
                                carCommand = new CarCommand(1001, EventIds.doorLock, 2, 0);
                            } else if ("打开HUD".equalsIgnoreCase(content)) {
                                carCommand = new CarCommand(1023, EventIds.hud, 1, 0);
                            } else if ("关闭HUD".equalsIgnoreCase(content)) {
                                carCommand = new CarCommand(1023, EventIds.hud, 2, 0);
                            } else if ("打开自动远光".equalsIgnoreCase(content)) {
                                carCommand = new CarCommand(1004, EventIds.autoHighBeam, 1, 0);
                            } else if ("关闭自动远光".equalsIgnoreCase(content)) {
                                carCommand = new CarCommand(1004, EventIds.autoHighBeam, 0, 0);
                            } else if ("打开左童锁".equalsIgnoreCase(content)) {
                                carCommand = new CarCommand(1001, EventIds.leftChildLock, 2, 0);
                            } else if ("关闭左童锁".equalsIgnoreCase(content)) {
                                carCommand = new CarCommand(1001, EventIds.leftChildLock, 1, 0);
                            } else if ("打开右童锁".equalsIgnoreCase(content)) {
                                carCommand = new CarCommand(1001, EventIds.rightChildLock, 2, 0);
                            } else if ("关闭右童锁".equalsIgnoreCase(content)) {
                                carCommand = new CarCommand(1001, EventIds.rightChildLock, 1, 0);
                            } else if ("打开车内灯".equalsIgnoreCase(content)) {
                                carCommand = new CarCommand(1023, EventIds.interiorLight, 2, 0);
                            } else if ("关闭车内灯".equalsIgnoreCase(content)) {
                                carCommand = new CarCommand(1023, EventIds.interiorLight, 1, 0);
                            } else {
                                if ("开启后视镜补光灯".equals(content) || "打开后视镜补光灯".equals(content)) {
                                    carCommand = new CarCommand(1031, EventIds.mirrorFillLight, 1, 0);
                                } else if ("关闭后视镜补光灯".equals(content)) {
                                    carCommand = new CarCommand(1031, EventIds.mirrorFillLight, 0, 0);
                                } else if ("点击悬浮球".equals(content)) {
                                    // Same commandType 77 family as the click, slide and button
                                    // patterns below, here with subType 3.
                                    carCommand = new CarCommand(77, 3, 0);
                                } else if ("关空调".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(2);
                                } else if ("空调升温".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(3);
                                } else if ("空调降温".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(4);
                                } else if ("切方控".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(5);
                                } else if ("切全景".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(6);
                                } else if ("录屏".equalsIgnoreCase(content) || "录像".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(7);
                                } else if ("停止录屏".equalsIgnoreCase(content) || "停止录像".equalsIgnoreCase(content) || "录屏停止".equalsIgnoreCase(content) || "录像停止".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(8);
                                } else if ("车窗通风".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(9);
                                } else if ("返回桌面".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(23);
                                } else if ("升风速".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(24);
                                } else if ("降风速".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(25);
                                } else if ("空调自动".equalsIgnoreCase(content) || "自动空调".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(26);
                                } else if ("内循环".equalsIgnoreCase(content) || "空调内循环".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(49);
                                } else if ("外循环".equalsIgnoreCase(content) || "空调外循环".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(50);
                                } else if ("全景前视角".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(27);
                                } else if ("全景前广角".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(28);
                                } else if ("全景后视角".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(29);
                                } else if ("全景后广角".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(30);
                                } else if ("全景右视角".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(32);
                                } else if ("全景左视角".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(31);
                                } else if ("全景左右视角".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(33);
                                } else if ("保存座椅记忆1".equals(content) || "保存座椅记忆2".equals(content)) {
                                    // The last character is 1 or 2, and subtracting '0' turns it
                                    // into that digit for extra; for example, 保存座椅记忆2 gives extra
                                    // 2.
                                    carCommand = new CarCommand(1023, EventIds.seatMemorySave, content.charAt(content.length() - 1) - '0', 0);
                                } else if ("恢复座椅记忆1".equals(content) || "恢复座椅记忆2".equals(content)) {
                                    carCommand = new CarCommand(1023, EventIds.seatMemoryRestore, content.charAt(content.length() - 1) - '0', 0);
                                } else if ("主驾座椅加热1档".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(35);
                                } else if ("主驾座椅加热2档".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(36);
                                } else if ("副驾座椅加热1档".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(38);
                                } else if ("副驾座椅加热2档".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(39);
                                } else if ("主驾座椅通风1档".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(41);
                                } else if ("主驾座椅通风2档".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(42);
                                } else if ("副驾座椅通风1档".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(44);
                                } else if ("副驾座椅通风2档".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(45);
                                } else if ("主驾座椅通风关闭".equalsIgnoreCase(content) || "关闭主驾座椅通风".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(40);
                                } else if ("副驾座椅通风关闭".equalsIgnoreCase(content) || "关闭副驾座椅通风".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(43);
                                } else if ("主驾座椅加热关闭".equalsIgnoreCase(content) || "关闭主驾座椅加热".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(34);
                                } else if ("副驾座椅加热关闭".equalsIgnoreCase(content) || "关闭副驾座椅加热".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(37);
                                } else if ("打开熄火录制".equalsIgnoreCase(content) || "熄火录制打开".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(46);
                                } else if ("打开熄火哨兵".equalsIgnoreCase(content) || "熄火哨兵打开".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(48, 0);
                                } else if ("打开缩时哨兵".equalsIgnoreCase(content) || "缩时哨兵打开".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(48, 1);
                                } else if ("关闭熄火录制".equalsIgnoreCase(content) || "熄火录制关闭".equalsIgnoreCase(content) || "关闭熄火哨兵".equalsIgnoreCase(content) || "熄火哨兵关闭".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(47);
                                } else if ("打开全景记录仪".equalsIgnoreCase(content) || "全景记录仪打开".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(51, 1);
                                } else if ("打开全向记录仪".equalsIgnoreCase(content) || "全向记录仪打开".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(51, 2);
                                } else if ("关闭全景记录仪".equalsIgnoreCase(content) || "全景记录仪关闭".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(52);
                                } else if ("打开日行灯".equalsIgnoreCase(content) || "日行灯打开".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(53);
                                } else if ("关闭日行灯".equalsIgnoreCase(content) || "日行灯关闭".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(54);
                                } else if ("打开遮阳帘".equalsIgnoreCase(content) || "遮阳帘打开".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(55);
                                } else if ("关闭遮阳帘".equalsIgnoreCase(content) || "遮阳帘关闭".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(56);
                                } else if ("打开氛围灯".equalsIgnoreCase(content) || "氛围灯打开".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(57);
                                } else if ("关闭氛围灯".equalsIgnoreCase(content) || "氛围灯关闭".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(58);
                                } else if ("打开合成全景".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(85, 1);
                                } else if ("关闭合成全景".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(85, 0);
                                } else if ("预览后全景".equalsIgnoreCase(content) || "打开后鱼眼".equalsIgnoreCase(content)) {
                                    // The four preview phrases give subType 1 for front, 2 rear, 3
                                    // left and 4 right, with argument -1. These are the same
                                    // values the fisheye pattern produces for camera index 1
                                    // without an r block, apart from the payload.
                                    carCommand = new CarCommand(60, 2, -1);
                                } else if ("预览前全景".equalsIgnoreCase(content) || "打开前鱼眼".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(60, 1, -1);
                                } else if ("预览左全景".equalsIgnoreCase(content) || "打开左鱼眼".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(60, 3, -1);
                                } else if ("预览右全景".equalsIgnoreCase(content) || "打开右鱼眼".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(60, 4, -1);
                                } else if ("关闭全景预览".equalsIgnoreCase(content) || "关闭鱼眼".equalsIgnoreCase(content)) {
                                    // subType -1 closes without naming a side, while the
                                    // single-side close phrases below reuse 1 to 4.
                                    carCommand = new CarCommand(61, -1);
                                } else if ("关闭后鱼眼".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(61, 2);
                                } else if ("关闭前鱼眼".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(61, 1);
                                } else if ("关闭左鱼眼".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(61, 3);
                                } else if ("关闭右鱼眼".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(61, 4);
                                } else if ("切静音".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(62, 1);
                                } else if ("下一曲".equalsIgnoreCase(content)) {
                                    // Media keys travel as Android key codes in argument with
                                    // subType -1; 88 and 126 are the values of
                                    // KeyEvent.KEYCODE_MEDIA_PREVIOUS and KEYCODE_MEDIA_PLAY. The
                                    // floatKey pattern produces the same commandType 63, with a
                                    // window number or -1 in subType.
                                    carCommand = new CarCommand(63, -1, KeyEvent.KEYCODE_MEDIA_NEXT);
                                } else if ("上一曲".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(63, -1, 88);
                                } else if ("吹前挡".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(64, 1, 1);
                                } else if ("关闭吹前挡".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(64, 1, 0);
                                } else if ("后视镜加热".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(64, 2, 1);
                                } else if ("关闭后视镜加热".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(64, 2, 0);
                                } else if ("深色模式".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(65, 1);
                                } else if ("浅色模式".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(65, 0);
                                } else if ("双闪".equalsIgnoreCase(content) || "开双闪".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(66, 1);
                                } else if ("关双闪".equalsIgnoreCase(content) || "关闭闪灯".equalsIgnoreCase(content) || "关闪灯".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(66, 0);
                                } else if ("左闪灯".equalsIgnoreCase(content) || "闪左灯".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(66, 2);
                                } else if ("右闪灯".equalsIgnoreCase(content) || "闪右灯".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(66, 3);
                                } else if ("打开雾灯".equalsIgnoreCase(content) || "开雾灯".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(67, 1);
                                } else if ("关闭雾灯".equalsIgnoreCase(content) || "关雾灯".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(67, 0);
                                } else if ("重算充电记录".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(68, 0);
                                } else if ("打开ADB".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(70, 0);
                                } else if ("全景标定".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(71, 0);
                                } else if ("全景标定2".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(71, 1);
                                } else if (content.startsWith("泊车视角")) {
                                    // The text after the four-character prefix must parse as an
                                    // int, sign allowed; anything else, including nothing, gives
                                    // commandType 1. No range is enforced, so 泊车视角99 passes as
                                    // subType 99.
                                    Integer parkingMode = SafeRunner.callOrDefault(() -> Integer.parseInt(content.substring(4)), null);
                                    carCommand = parkingMode == null ? new CarCommand(1) : new CarCommand(72, parkingMode);
                                } else if ("开后备箱".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(73, 1, 1);
                                } else if ("关后备箱".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(73, 1, 3);
                                } else if ("智能保电".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(12, 3, 1);
                                } else if ("强制保电".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(12, 3, 2);
                                } else if ("云辇舒适".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(12, 4, 1);
                                } else if ("云辇运动".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(12, 4, 2);
                                } else if ("云辇舒适偏弱".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(12, 5, 0);
                                } else if ("云辇舒适适中".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(12, 5, 1);
                                } else if ("云辇舒适较强".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(12, 5, 2);
                                } else if ("能量回馈标准".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(12, 6, 1);
                                } else if ("能量回馈较大".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(12, 6, 2);
                                } else if (content.startsWith("大灯高度")) {
                                    // Same parse-or-1 rule as 泊车视角; the level goes unchecked into
                                    // argument.
                                    Integer lightHeightLevel = SafeRunner.callOrDefault(() -> Integer.parseInt(content.substring(4)), null);
                                    carCommand = lightHeightLevel == null ? new CarCommand(1) : new CarCommand(12, 7, lightHeightLevel);
                                } else if ("转向助力舒适".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(12, 8, 1);
                                } else if ("转向助力运动".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(12, 8, 2);
                                } else if ("关闭主动刹车".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(12, 9, 0);
                                } else if ("打开主动刹车".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(12, 9, 1);
                                } else if ("制动助力标准".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(12, 10, 0);
                                } else if ("制动助力舒适".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(12, 10, 2);
                                } else if (content.startsWith("设置音量")) {
                                    // A missing or non-numeric volume returns commandType 1 at
                                    // once. Otherwise the volume is clamped to 0..100, so 设置音量150
                                    // gives subType 100 and 设置音量-5 gives 0.
                                    Integer volume = SafeRunner.callOrDefault(() -> Integer.parseInt(content.substring(4)), null);
                                    if (volume == null) {
                                        return new CarCommand(1);
                                    }
                                    if (volume < 0) {
                                        volume = 0;
                                    }
                                    carCommand = new CarCommand(74, volume > 100 ? 100 : volume);
                                } else if (content.startsWith("设置导航音量")) {
                                    // Navigation volume is clamped to 0..10 and offset by 500 in
                                    // the same subType space, so 设置导航音量15 gives 510. This prefix
                                    // does not start with 设置音量, so the earlier branch cannot take
                                    // it.
                                    Integer volume = SafeRunner.callOrDefault(() -> Integer.parseInt(content.substring(6)), null);
                                    if (volume == null) {
                                        return new CarCommand(1);
                                    }
                                    if (volume < 0) {
                                        volume = 0;
                                    }
                                    carCommand = new CarCommand(74, 500 + (volume > 10 ? 10 : volume));
                                } else if (content.startsWith("设置车外音量")) {
                                    Integer volume = SafeRunner.callOrDefault(() -> Integer.parseInt(content.substring(6)), null);
                                    if (volume == null) {
                                        return new CarCommand(1);
                                    }
                                    if (volume < 0) {
                                        volume = 0;
                                    }
                                    carCommand = new CarCommand(74, 600 + (volume > 100 ? 100 : volume));
                                } else if (content.startsWith("放大车外音量")) {
                                    Integer volume = SafeRunner.callOrDefault(() -> Integer.parseInt(content.substring(6)), null);
                                    if (volume == null) {
                                        return new CarCommand(1);
                                    }
                                    if (volume < 0) {
                                        volume = 0;
                                    }
                                    carCommand = new CarCommand(74, 700 + (volume > 100 ? 100 : volume));
                                } else if ("加音量".equalsIgnoreCase(content) || "增加音量".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(74, 2001);
                                } else if ("降音量".equalsIgnoreCase(content) || "降低音量".equalsIgnoreCase(content) || "减音量".equalsIgnoreCase(content) || "减少音量".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(74, 2101);
                                } else if ("加导航音量".equalsIgnoreCase(content) || "增加导航音量".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(74, 2201);
                                } else if ("降导航音量".equalsIgnoreCase(content) || "降低导航音量".equalsIgnoreCase(content) || "减导航音量".equalsIgnoreCase(content) || "减少导航音量".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(74, 2211);
                                } else if ("加车外音量".equalsIgnoreCase(content) || "增加车外音量".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(74, 2300);
                                } else if ("降车外音量".equalsIgnoreCase(content) || "降低车外音量".equalsIgnoreCase(content) || "减车外音量".equalsIgnoreCase(content) || "减少车外音量".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(74, 2301);
                                } else if ("暂停音乐".equalsIgnoreCase(content) || "暂停播放".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(63, -1, KeyEvent.KEYCODE_MEDIA_PAUSE);
                                } else if ("恢复音乐".equalsIgnoreCase(content) || "恢复播放".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(63, -1, 126);
                                } else if ("激活熄火声音".equalsIgnoreCase(content)) {
                                    // Negative subTypes in commandType 74 mark actions without a
                                    // level. -3 and -6 carry a file name in text, -5 carries a
                                    // prompt id in argument, and the others carry no data.
                                    carCommand = new CarCommand(74, -4);
                                } else if ("闪灯".equalsIgnoreCase(content)) {
                                    // commandType 69 with subType 1 carries a code in argument;
                                    // the 发送CAN pattern uses the same commandType with subType 0
                                    // and raw text.
                                    carCommand = new CarCommand(69, 1, 22);
                                } else if ("锁车".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(69, 1, 7);
                                } else if ("闪灯鸣笛".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(69, 1, 10);
                                } else if ("关窗".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(69, 1, 17);
                                } else if ("下电".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(69, 1, 9);
                                } else if ("解锁".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(69, 1, 5);
                                } else if ("唤醒休眠".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(69, 1, -1);
                                } else if ("切换HEV".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(75, 6, 3);
                                } else if ("切换EV".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(75, 6, 1);
                                } else if ("切换强制EV".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(75, 6, 2);
                                } else if ("ECO模式".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(75, 7, 1);
                                } else if ("SPORT模式".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(75, 7, 2);
                                } else if ("NORMAL模式".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(75, 7, 3);
                                } else if ("雪地模式".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(75, 7, 4);
                                } else if ("开启方向盘加热".equalsIgnoreCase(content) || "方向盘加热".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(75, 8, 2);
                                } else if ("关闭方向盘加热".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(75, 8, 1);
                                } else if ("主驾按摩1档".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(75, 9, 1);
                                } else if ("主驾按摩2档".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(75, 9, 2);
                                } else if ("主驾按摩3档".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(75, 9, 3);
                                } else if ("副驾按摩1档".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(75, 9, 4);
                                } else if ("副驾按摩2档".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(75, 9, 5);
                                } else if ("副驾按摩3档".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(75, 9, 6);
                                } else if ("关闭主驾按摩".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(75, 10, 1);
                                } else if ("主驾按摩模式1".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(75, 10, 2);
                                } else if ("主驾按摩模式2".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(75, 10, 3);
                                } else if ("主驾按摩模式3".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(75, 10, 4);
                                } else if ("主驾按摩模式4".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(75, 10, 5);
                                } else if ("主驾按摩模式5".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(75, 10, 6);
                                } else if ("关闭副驾按摩".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(75, 10, 7);
                                } else if ("副驾按摩模式1".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(75, 10, 8);
                                } else if ("副驾按摩模式2".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(75, 10, 9);
                                } else if ("副驾按摩模式3".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(75, 10, 10);
                                } else if ("副驾按摩模式4".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(75, 10, 11);
                                } else if ("副驾按摩模式5".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(75, 10, 12);
                                } else if ("打开蓝牙".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(78, 1);
                                } else if ("关闭蓝牙".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(78, 0);
                                } else if ("压制小迪".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(62, 2);
                                } else if ("禁用小迪".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(62, 4);
                                } else if ("恢复小迪".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(62, 5);
                                } else if ("立即禁用小迪".equalsIgnoreCase(content)) {
                                    // The 立即 variants differ from 禁用小迪 and 恢复小迪 only by having
                                    // argument 2 instead of 0.
                                    carCommand = new CarCommand(62, 4, 2);
                                } else if ("立即恢复小迪".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(62, 5, 2);
                                } else if ("全景摄像头截图".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(7, 2);
                                } else if ("车窗关闭".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(13, 2, 0);
                                } else if ("车窗全开".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(13, 2, 1);
                                } else if ("车窗半开".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(13, 2, 2);
                                } else if ("前排车窗全开".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(13, 2, 3);
                                } else if ("前排车窗关闭".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(13, 2, 4);
                                } else if ("前排车窗半开".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(13, 2, 5);
                                } else if ("前排车窗通风".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(13, 2, 6);
                                } else if ("后排车窗全开".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(13, 2, 7);
                                } else if ("后排车窗关闭".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(13, 2, 8);
                                } else if ("后排车窗半开".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(13, 2, 9);
                                } else if ("后排车窗通风".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(13, 2, 10);
                                } else if ("打开引擎模拟音".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(13, 3, 1);
                                } else if ("关闭引擎模拟音".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(13, 3, 0);
                                } else if ("关闭空调通风".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(13, 4, 0);
                                } else if ("打开空调通风".equalsIgnoreCase(content) || "空调通风".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(13, 4, 1);
                                } else if ("空调吹面".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(13, 5, 1);
                                } else if ("空调吹面吹脚".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(13, 5, 2);
                                } else if ("空调吹脚".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(13, 5, 3);
                                } else if ("空调吹脚除霜".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(13, 5, 4);
                                } else if ("空调除霜".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(13, 5, 5);
                                } else if ("空调吹面吹脚除霜".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(13, 5, 6);
                                } else if ("空调吹面除霜".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(13, 5, 7);
                                } else if ("返回按钮".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(77, 2, 1);
                                } else if ("菜单按钮".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(77, 2, 3);
                                } else if ("后视镜锁车折叠".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(13, 6, 1);
                                } else if ("后视镜锁车展开".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(13, 6, 0);
                                } else if ("关闭悬浮".equalsIgnoreCase(content)) {
                                    // Exact 关闭悬浮 gives subType 2. The 关闭悬浮- form with a name falls
                                    // to the later prefix check and gives subType 1.
                                    carCommand = new CarCommand(16, 2);
                                } else if ("打开CPU监控".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(16, 14, 1);
                                } else if ("关闭CPU监控".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(16, 14, 0);
                                } else if (content.startsWith("德赛仪表")) {
                                    // The whole content goes to
                                    // DeviceFeatures.parseDesayDashboard; a negative result gives
                                    // commandType 1.
                                    int desaiDashboardId = DeviceFeatures.parseDesayDashboard(content);
                                    carCommand = desaiDashboardId < 0 ? new CarCommand(1) : new CarCommand(13, 8, desaiDashboardId);
                                } else if (content.length() > 4 && content.startsWith("仪表亮度")) {
                                    Integer brightness = SafeRunner.callOrDefault(() -> Integer.parseInt(content.substring(4)), null);
                                    carCommand = brightness == null ? new CarCommand(1) : new CarCommand(13, 7, brightness);
                                } else if (content.length() > 6 && content.startsWith("播放音频文件")) {
                                    // The tail after the six-character prefix is passed through
                                    // stripParentRefs and stored in text. The length guard keeps
                                    // an empty name from reaching this branch.
                                    String audioFileName = content.substring(6);
                                    carCommand = new CarCommand(74, -3);
                                    carCommand.text = stripParentRefs(audioFileName);
                                } else if (content.length() > 7 && content.startsWith("播放内置提示音")) {
                                    String audioName = content.substring(7);
                                    // A non-numeric prompt id falls back to -1 in argument instead
                                    // of rejecting the command, so 播放内置提示音abc still produces a
                                    // command with argument -1.
                                    Integer promptId = SafeRunner.callOrDefault(() -> Integer.parseInt(audioName.trim()), -1);
                                    carCommand = new CarCommand(74, -5, promptId.intValue());
                                } else if (content.length() > 8 && content.startsWith("主驾播放音频文件")) {
                                    String audioFileName2 = content.substring(8);
                                    carCommand = new CarCommand(74, -3, 1);
                                    carCommand.text = stripParentRefs(audioFileName2);
                                } else if (content.length() > 8 && content.startsWith("车外播放音频文件")) {
                                    String audioFileName3 = content.substring(8);
                                    carCommand = new CarCommand(74, -6, 1);
                                    carCommand.text = stripParentRefs(audioFileName3);
                                } else if ("恢复车内播放".equals(content)) {
                                    carCommand = new CarCommand(74, -7);
                                } else if ("取消播放音频".equals(content)) {
                                    carCommand = new CarCommand(74, -8);
                                } else if ("开始喊话".equals(content)) {
                                    carCommand = new CarCommand(74, -9);
                                } else if ("无麦K歌".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(74, -10);
                                } else if ("停止喊话".equals(content) || "停止K歌".equalsIgnoreCase(content)) {
                                    carCommand = new CarCommand(74, -11);
                                } else {
                                    // dashboardMapAction is 1 for open, 0 for close and -1
                                    // otherwise. Only 0 and 1 pass the check, so argument becomes
                                    // that same 1 or 0.
                                    int dashboardMapAction = "打开仪表地图".equals(content) ? 1 : "关闭仪表地图".equals(content) ? 0 : -1;
                                    if (dashboardMapAction >= 0) {
                                        carCommand = new CarCommand(16, 15, dashboardMapAction == 1 ? 1 : (dashboardMapAction == 0 ? 0 : -1));
                                    } else if ("强开仪表投屏".equalsIgnoreCase(content)) {
                                        carCommand = new CarCommand(81, 0, -1);
                                    } else if ("强开仪表半屏".equalsIgnoreCase(content)) {
                                        carCommand = new CarCommand(81, 0, -2);
                                    } else if ("强关仪表投屏".equalsIgnoreCase(content)) {
                                        carCommand = new CarCommand(81, 0, 18);
                                    } else if (content.length() > 2 && content.startsWith("投屏")) {
                                        // Everything after 投屏 goes to parseFloatBallAction. Only a
                                        // null result, meaning no known action word, produces a
                                        // commandType 79 record with the raw tail. A known word
                                        // with a bad tail comes back as commandType 0 and is
                                        // returned as it is.
                                        String subContent = content.substring(2);
                                        carCommand = parseFloatBallAction(subContent);
                                        if (carCommand == null) {
                                            carCommand = new CarCommand(79);
                                            carCommand.text = subContent;
                                        }
                                    } else if ("打开自动化".equalsIgnoreCase(content)) {
                                        carCommand = new CarCommand(82, 1);
                                    } else if ("关闭自动化".equalsIgnoreCase(content)) {
                                        carCommand = new CarCommand(82, 0);
                                    } else if ("打开GONC".equalsIgnoreCase(content)) {
                                        carCommand = new CarCommand(83, 0, 1);
                                    } else if ("关闭GONC".equalsIgnoreCase(content)) {
                                        carCommand = new CarCommand(83, 0, 0);
                                    } else {
                                        // Temperature and fan speed accept 1..49 after trimming
                                        // spaces, so 设置温度 26 gives (13, 0, 26). Out-of-range
                                        // values, and non-numeric text that yields the -1 default,
                                        // skip the return and fall through to the later checks,
                                        // which normally end in commandType 1.
                                        if (content.startsWith("设置温度")) {
                                            Integer temperature = SafeRunner.callOrDefault(() -> Integer.parseInt(content.substring(4).trim()), -1);
                                            if (temperature > 0 && temperature < 50) {
                                                return new CarCommand(13, 0, temperature);
                                            }
                                        } else if (content.startsWith("设置风速")) {
                                            Integer fanSpeed = SafeRunner.callOrDefault(() -> Integer.parseInt(content.substring(4).trim()), -1);
                                            if (fanSpeed > 0 && fanSpeed < 50) {
                                                return new CarCommand(13, 1, fanSpeed);
                                            }
                                        }
                                        // The two simulation phrases are recognised only when
                                        // isCreaky is true; otherwise they run through the rest of
                                        // the checks and come out as commandType 1.
                                        if (isCreaky) {
                                            if ("模拟熄火".equalsIgnoreCase(content)) {
                                                return new CarCommand(14, -1);
                                            } else if ("模拟点火".equalsIgnoreCase(content)) {
                                                return new CarCommand(14, -2);
                                            }
                                        }
                                        // parseDrivingMode is applied to the content. A non-zero
                                        // result is returned at the very end. A 0 result gives a
                                        // fresh record that the pattern checks below fill in
                                        // place, each returning as soon as it matches.
                                        carCommand = parseDrivingMode(content);
                                        if (carCommand.commandType == 0) {
                                            Matcher setVariableMatcher = setVariablePattern.matcher(content);
                                            if (setVariableMatcher.matches()) {
                                                // Integer.parseInt is not guarded here or in the
                                                // later pattern branches, so a digit run beyond int
                                                // range raises NumberFormatException out of
                                                // parseCommand. For example, 设置变量2=15 gives
                                                // commandType 21, subType 2, numericValue 15.0,
                                                // while 设置变量2=[15] gives commandType 22 with
                                                // argument 15.
                                                carCommand.subType = Integer.parseInt(setVariableMatcher.group(1));
                                                if (setVariableMatcher.group(2) == null) {
                                                    carCommand.commandType = 21;
                                                    carCommand.numericValue = Double.parseDouble(setVariableMatcher.group(3));
                                                } else {
                                                    carCommand.commandType = 22;
                                                    carCommand.argument = Integer.parseInt(setVariableMatcher.group(3));
                                                }
                                                return carCommand;
                                            }
                                            Matcher setVariableBraceMatcher = setVariableBracePattern.matcher(content);
                                            if (setVariableBraceMatcher.matches()) {
                                                // The brace form also gives commandType 22, but sets
                                                // text and a scale of 1.0 instead of argument;
                                                // 设置变量4={abc} gives subType 4 and text abc.
                                                carCommand.subType = Integer.parseInt(setVariableBraceMatcher.group(1));
                                                carCommand.scale = 1.0d;
                                                carCommand.commandType = 22;
                                                carCommand.text = setVariableBraceMatcher.group(2);
                                                return carCommand;
                                            }
                                            Matcher openPercentMatcher = openPercentPattern.matcher(content);
                                            if (openPercentMatcher.matches()) {
                                                String content2 = openPercentMatcher.group(1);
                                                // Location words are tested in this order, and the
                                                // first hit sets subType 1 to 6. For example,
                                                // 左后车窗打开50 misses the first two tests, gets subType
                                                // 3 and argument 50. Text with none of the words
                                                // keeps subType 0 and falls through to the next
                                                // pattern. The percentage is not capped.
                                                if (content2.contains("主驾") || content2.contains("左前") || content2.contains("前左")) {
                                                    carCommand.subType = 1;
                                                } else if (content2.contains("副驾") || content2.contains("右前") || content2.contains("前右")) {
                                                    carCommand.subType = 2;
                                                } else if (content2.contains("后左") || content2.contains("左后")) {
                                                    carCommand.subType = 3;
                                                } else if (content2.contains("后右") || content2.contains("右后")) {
                                                    carCommand.subType = 4;
                                                } else if (content2.contains("天窗")) {
                                                    carCommand.subType = 5;
                                                } else if (content2.contains("遮阳帘")) {
                                                    carCommand.subType = 6;
                                                }
                                                if (carCommand.subType > 0) {
                                                    carCommand.argument = Integer.parseInt(openPercentMatcher.group(3));
                                                    carCommand.commandType = 59;
                                                    return carCommand;
                                                }
                                            }
                                            Matcher fishEyeMatcher = fishEyePattern.matcher(content);
                                            if (fishEyeMatcher.matches()) {
                                                // The action word picks the commandType: 打开 and 仪表
                                                // both give 60, with 仪表 also setting numericValue to
                                                // 1.0, and 关闭 gives 61.
                                                if (fishEyeMatcher.group(1).contains("打开")) {
                                                    carCommand.commandType = 60;
                                                } else if (fishEyeMatcher.group(1).contains("仪表")) {
                                                    carCommand.commandType = 60;
                                                    carCommand.numericValue = 1.0d;
                                                } else {
                                                    carCommand.commandType = 61;
                                                }
                                                String cc = fishEyeMatcher.group(2);
                                                // Each camera index takes a block of four slots: v =
                                                // (index - 1) * 4, floored at 0, plus 1 for front, 2
                                                // rear, 3 left and 4 right. For 打开后鱼眼2, v is 4 and
                                                // subType is 6. Index 0 is floored, so it lands on
                                                // the same slots as index 1.
                                                int v = (Integer.parseInt(fishEyeMatcher.group(3)) - 1) * 4;
                                                if (v < 0) {
                                                    v = 0;
                                                }
                                                if (cc.contains("前")) {
                                                    v++;
                                                    carCommand.subType = v;
                                                } else if (cc.contains("后")) {
                                                    carCommand.subType = v + 2;
                                                } else if (cc.contains("左")) {
                                                    carCommand.subType = v + 3;
                                                } else if (cc.contains("右")) {
                                                    carCommand.subType = v + 4;
                                                }
                                                Rect cropRect = null;
                                                // Crop numbers are read as left, right, top, bottom,
                                                // unlike the later blocks, which use left, top,
                                                // right, bottom. (10-90-0-100) gives left 10, right
                                                // 90, top 0, bottom 100. A box that is empty,
                                                // inverted or beyond 100 on the right or bottom is
                                                // returned as commandType 1, with subType already
                                                // set.
                                                if (fishEyeMatcher.group(4) != null) {
                                                    cropRect = new Rect();
                                                    cropRect.left = Integer.parseInt(fishEyeMatcher.group(5));
                                                    cropRect.right = Integer.parseInt(fishEyeMatcher.group(6));
                                                    cropRect.top = Integer.parseInt(fishEyeMatcher.group(7));
                                                    cropRect.bottom = Integer.parseInt(fishEyeMatcher.group(8));
                                                    if (cropRect.left >= cropRect.right || cropRect.top >= cropRect.bottom || cropRect.right > 100 || cropRect.bottom > 100) {
                                                        carCommand.commandType = 1;
                                                        return carCommand;
                                                    }
                                                }
                                                // An r block stores N in argument. With the m suffix
                                                // the value is negated, and 0 becomes -360 so it
                                                // stays distinct from a plain r0. Without the block,
                                                // argument is -1. So r90 gives 90, r90m gives -90
                                                // and r0m gives -360.
                                                if (fishEyeMatcher.group(9) != null) {
                                                    carCommand.argument = Integer.parseInt(fishEyeMatcher.group(10));
                                                    if (fishEyeMatcher.group(11) != null) {
                                                        if (carCommand.argument == 0) {
                                                            carCommand.argument = -360;
                                                        } else {
                                                            carCommand.argument = -carCommand.argument;
                                                        }
                                                    }
                                                } else {
                                                    carCommand.argument = -1;
                                                }
                                                // The region and the two line rectangles are taken
                                                // as written, without any validation.
                                                Rect screenRegion = null;
                                                if (fishEyeMatcher.group(12) != null) {
                                                    screenRegion = new Rect();
                                                    screenRegion.left = Integer.parseInt(fishEyeMatcher.group(13));
                                                    screenRegion.top = Integer.parseInt(fishEyeMatcher.group(14));
                                                    screenRegion.right = Integer.parseInt(fishEyeMatcher.group(15));
                                                    screenRegion.bottom = Integer.parseInt(fishEyeMatcher.group(16));
                                                }
                                                Rect top = null;
                                                Rect bottom = null;
                                                // Group 17 supplies both rectangles at once, so top
                                                // and bottom are either both set or both null.
                                                if (fishEyeMatcher.group(17) != null) {
                                                    top = new Rect();
                                                    top.left = Integer.parseInt(fishEyeMatcher.group(18));
                                                    top.top = Integer.parseInt(fishEyeMatcher.group(19));
                                                    top.right = Integer.parseInt(fishEyeMatcher.group(20));
                                                    top.bottom = Integer.parseInt(fishEyeMatcher.group(21));
                                                    bottom = new Rect();
                                                    bottom.left = Integer.parseInt(fishEyeMatcher.group(22));
                                                    bottom.top = Integer.parseInt(fishEyeMatcher.group(23));
                                                    bottom.right = Integer.parseInt(fishEyeMatcher.group(24));
                                                    bottom.bottom = Integer.parseInt(fishEyeMatcher.group(25));
                                                }
                                                FisheyeGridParam grid = null;
                                                // The bracket text selects the dewarp kind. g:
                                                // followed by data is decoded by
                                                // FisheyeGridParam.decode, and a null decode makes
                                                // parseCommand return null. d: keeps the whole
                                                // string, prefix included, in dewarp. Any other
                                                // bracket text also returns null. With no bracket,
                                                // both grid and dewarp stay null.
                                                String dewarp = fishEyeMatcher.group(27);
                                                if (dewarp != null && dewarp.startsWith("g:")) {
                                                    grid = FisheyeGridParam.decode(dewarp.substring(2));
                                                    if (grid == null) {
                                                        return null;
                                                    }
                                                    dewarp = null;
                                                } else if (dewarp == null || !dewarp.startsWith("d:")) {
                                                    if (dewarp != null) {
                                                        return null;
                                                    }
                                                    dewarp = null;
                                                }
                                                // Without a grid or dewarp string, the payload is a
                                                // four-element Rect array in the order crop, region,
                                                // top line, bottom line, with null entries for
                                                // missing blocks. Otherwise the same four rectangles
                                                // travel in a DewarpConfig together with the grid or
                                                // dewarp string.
                                                if (grid == null && dewarp == null) {
                                                    carCommand.payload = new Rect[]{cropRect, screenRegion, top, bottom};
                                                } else {
                                                    DewarpConfig cfg = new DewarpConfig();
                                                    cfg.cropRect = cropRect;
                                                    cfg.pointRect = screenRegion;
                                                    cfg.upLine = top;
                                                    cfg.downLine = bottom;
                                                    cfg.grid = grid;
                                                    cfg.dewarp = dewarp;
                                                    carCommand.payload = cfg;
                                                }
                                                if (fishEyeMatcher.group(29) != null) {
                                                    // The -c value is parsed as a float and widened into
                                                    // the double scale, so 0.5 and .5 both give 0.5,
                                                    // while 1.1 gives about 1.1000000238 because of
                                                    // float precision. Without the suffix, scale stays
                                                    // 0.0.
                                                    carCommand.scale = Float.parseFloat(fishEyeMatcher.group(29));
                                                }
                                                return carCommand;
                                            }
                                            Matcher clickSlideMatcher = clickSlidePattern.matcher(content);
                                            if (clickSlideMatcher.matches()) {
                                                // A click keeps only the first two numbers, as text
                                                // "x y", even if extra numbers were written. A slide
                                                // needs all five and joins them with spaces, so
                                                // 滑动100-200-300-400-500 gives text "100 200 300 400
                                                // 500". A slide with only two numbers sets nothing
                                                // and falls through, ending as commandType 1.
                                                if (clickSlideMatcher.group(2) != null) {
                                                    carCommand.subType = 0;
                                                    carCommand.text = String.format("%s %s", clickSlideMatcher.group(4), clickSlideMatcher.group(5));
                                                    carCommand.commandType = 77;
                                                    return carCommand;
                                                } else if (clickSlideMatcher.group(6) != null) {
                                                    carCommand.subType = 1;
                                                    carCommand.text = String.format("%s %s %s %s %s", clickSlideMatcher.group(4), clickSlideMatcher.group(5), clickSlideMatcher.group(7), clickSlideMatcher.group(8), clickSlideMatcher.group(9));
                                                    carCommand.commandType = 77;
                                                    return carCommand;
                                                }
                                            }
                                            Matcher buttonMatcher = buttonPattern.matcher(content);
                                            // 按钮N gives commandType 77, subType 2, with N in
                                            // argument: the same shape as the exact 返回按钮 and 菜单按钮
                                            // phrases above.
                                            if (buttonMatcher.matches()) {
                                                carCommand.subType = 2;
                                                carCommand.argument = Integer.parseInt(buttonMatcher.group(1));
                                                carCommand.commandType = 77;
                                                return carCommand;
                                            }
                                            Matcher floatKeyMatcher = floatKeyPattern.matcher(content);
                                            if (floatKeyMatcher.matches()) {
                                                // subType is the window number from the optional 浮窗N
                                                // part, or -1 without it, so 浮窗2按键4 gives subType 2
                                                // and argument 4, while 按键4 gives subType -1.
                                                carCommand.subType = floatKeyMatcher.group(2) != null ? Integer.parseInt(floatKeyMatcher.group(2)) : -1;
                                                carCommand.argument = Integer.parseInt(floatKeyMatcher.group(3));
                                                carCommand.commandType = 63;
                                                return carCommand;
                                            }
                                            Matcher sendCanMatcher = sendCanPattern.matcher(content);
                                            // The bracket content is stored raw in text with
                                            // subType 0; nothing here checks its format.
                                            if (sendCanMatcher.matches()) {
                                                carCommand.commandType = 69;
                                                carCommand.subType = 0;
                                                carCommand.text = sendCanMatcher.group(1);
                                                return carCommand;
                                            }
                                            Matcher executeShellMatcher = executeShellPattern.matcher(content);
                                            if (executeShellMatcher.matches()) {
                                                carCommand.commandType = 76;
                                                // subType is 2 when the T marker is present and 1
                                                // otherwise; the bracket content goes into text as
                                                // written.
                                                carCommand.subType = executeShellMatcher.group(1) != null ? 2 : 1;
                                                carCommand.text = executeShellMatcher.group(2);
                                                return carCommand;
                                            }
                                            // Matching runs on an upper-cased copy, so 设置soc80 is
                                            // accepted as well; only the integer part goes to
                                            // argument.
                                            Matcher socMatcher = setSocPattern.matcher(content.toUpperCase());
                                            if (socMatcher.matches()) {
                                                carCommand.commandType = 12;
                                                carCommand.subType = 2;
                                                carCommand.argument = Integer.parseInt(socMatcher.group(1));
                                                return carCommand;
                                            }
                                            Matcher chargeMatcher = reserveChargePattern.matcher(content);
                                            if (chargeMatcher.matches()) {
                                                carCommand.commandType = 12;
                                                carCommand.subType = 11;
                                                // Packs the three numbers into one int, a byte
                                                // apart. For 预约充电22:30-6, (22 << 16) + (30 << 8) + 6
                                                // = 1441792 + 7680 + 6 = 1449478. An hour of 25
                                                // wraps to 1 before packing.
                                                carCommand.argument = (Integer.parseInt(chargeMatcher.group(1)) % 24 << 16) + (Integer.parseInt(chargeMatcher.group(2)) % 60 << 8) + (Integer.parseInt(chargeMatcher.group(3)) % 24);
                                                return carCommand;
                                            }
                                            Matcher tsiiMatcher = tsiiPattern.matcher(content);
                                            // Same field layout as the four-argument constructor:
                                            // commandType 80 with the three signed numbers in
                                            // subType, argument and extra, so tsii:1:-2:3 gives 1,
                                            // -2 and 3.
                                            if (tsiiMatcher.matches()) {
                                                carCommand.commandType = 80;
                                                carCommand.subType = Integer.parseInt(tsiiMatcher.group(1));
                                                carCommand.argument = Integer.parseInt(tsiiMatcher.group(2));
                                                carCommand.extra = Integer.parseInt(tsiiMatcher.group(3));
                                                return carCommand;
                                            }
                                            Matcher asiMatcher = asiPattern.matcher(content);
                                            // Same shape as the 强开/强关仪表投屏 phrases: commandType 81,
                                            // subType 0, with the signed number in argument.
                                            if (asiMatcher.matches()) {
                                                carCommand.commandType = 81;
                                                carCommand.subType = 0;
                                                carCommand.argument = Integer.parseInt(asiMatcher.group(1));
                                                return carCommand;
                                            }
                                            Matcher hoverWindowMatcher = hoverWindowPattern.matcher(content);
                                            // Exactly one of path, b64 and gb64 is non-null,
                                            // depending on which tail form was written. The
                                            // dashboard flag goes to numericValue and the name to
                                            // text.
                                            if (hoverWindowMatcher.matches()) {
                                                carCommand.commandType = 16;
                                                carCommand.numericValue = hoverWindowMatcher.group(1) == null ? 0.0d : 1.0d;
                                                carCommand.text = hoverWindowMatcher.group(2);
                                                DipWindow window = new DipWindow();
                                                window.x = Integer.parseInt(hoverWindowMatcher.group(3));
                                                window.y = Integer.parseInt(hoverWindowMatcher.group(4));
                                                window.width = Integer.parseInt(hoverWindowMatcher.group(5));
                                                window.height = Integer.parseInt(hoverWindowMatcher.group(6));
                                                window.path = hoverWindowMatcher.group(8);
                                                window.b64 = hoverWindowMatcher.group(10);
                                                window.gb64 = hoverWindowMatcher.group(12);
                                                carCommand.payload = window;
                                                carCommand.subType = 0;
                                                return carCommand;
                                            } else if (content.startsWith("关闭悬浮-")) {
                                                carCommand.commandType = 16;
                                                carCommand.text = content.substring(5);
                                                carCommand.subType = 1;
                                                return carCommand;
                                            } else {
                                                Matcher floatWindowMatcher = floatWindowPattern.matcher(content);
                                                // The rectangle is not checked, so 浮窗3-0-0-800-600
                                                // gives argument 3 and Rect(0, 0, 800, 600).
                                                if (floatWindowMatcher.matches()) {
                                                    carCommand.subType = 10;
                                                    carCommand.commandType = 16;
                                                    carCommand.numericValue = floatWindowMatcher.group(1) == null ? 0.0d : 1.0d;
                                                    carCommand.argument = Integer.parseInt(floatWindowMatcher.group(2));
                                                    Rect rect = new Rect();
                                                    rect.left = Integer.parseInt(floatWindowMatcher.group(3));
                                                    rect.top = Integer.parseInt(floatWindowMatcher.group(4));
                                                    rect.right = Integer.parseInt(floatWindowMatcher.group(5));
                                                    rect.bottom = Integer.parseInt(floatWindowMatcher.group(6));
                                                    if (floatWindowMatcher.group(8) != null) {
                                                        carCommand.scale = Float.parseFloat(floatWindowMatcher.group(8));
                                                    }
                                                    carCommand.payload = rect;
                                                    return carCommand;
                                                }
                                                Matcher closeFloatMatcher = closeFloatPattern.matcher(content);
                                                // subTypes 11 to 13 continue the commandType 16
                                                // window family: close a window by number, open an
                                                // app in a window, and move an app.
                                                if (closeFloatMatcher.matches()) {
                                                    carCommand.subType = 11;
                                                    carCommand.commandType = 16;
                                                    carCommand.argument = Integer.parseInt(closeFloatMatcher.group(1));
                                                    return carCommand;
                                                }
                                                Matcher openAppInFloatMatcher = openAppInFloatPattern.matcher(content);
                                                if (openAppInFloatMatcher.matches()) {
                                                    carCommand.subType = 12;
                                                    carCommand.commandType = 16;
                                                    carCommand.argument = Integer.parseInt(openAppInFloatMatcher.group(1));
                                                    carCommand.text = openAppInFloatMatcher.group(2);
                                                    return carCommand;
                                                }
                                                Matcher moveAppPatternMatcher = moveAppPattern.matcher(content);
                                                if (moveAppPatternMatcher.matches()) {
                                                    carCommand.subType = 13;
                                                    carCommand.commandType = 16;
                                                    carCommand.text = moveAppPatternMatcher.group(1);
                                                    // Moving to 主屏 leaves group 4 null and argument -1;
                                                    // 浮窗2 gives argument 2.
                                                    carCommand.argument = moveAppPatternMatcher.group(4) != null ? Integer.parseInt(moveAppPatternMatcher.group(4)) : -1;
                                                    return carCommand;
                                                }
                                                // Nothing matched. No pattern above writes a field
                                                // unless it returns, so the record still has default
                                                // fields and only commandType changes to 1.
                                                carCommand.commandType = 1;
                                                return carCommand;
                                            }
                                        }
                                        // Reached only when parseDrivingMode recognised the
                                        // content; that record is returned unchanged.
                                        return carCommand;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return carCommand;
    }

    // Removes every "../" so a file name cannot climb out of its folder.
    private static String stripParentRefs(String name) {
        String result = name;
        // The loop repeats because one pass can join fragments into a new ../. For example,
        // "..././" becomes "../" after the first pass and "" after the second.
        while (result.contains("../")) {
            result = result.replace("../", "");
        }
        return result;
    }

    /**
     * The first group of checks uses contains, so those phrases are found anywhere in the string,
     * even inside other text; the rest need the whole string to be equal. For unprefixed input the
     * whole command is tested, and for prefixed input only the content. The commandType 0 result
     * tells parseCommand to keep looking.
     */
    public static CarCommand parseDrivingMode(String command) {
        if (command.contains("一键关窗")) {
            return new CarCommand(10);
        }
        if (command.contains("一键通风")) {
            return new CarCommand(11);
        }
        if (command.contains("长途模式") || command.contains("高速模式")) {
            return new CarCommand(12, 0);
        }
        if (command.contains("城市模式")) {
            return new CarCommand(12, 1);
        }
        if ("一键舒睡".equalsIgnoreCase(command) || "睡觉模式".equalsIgnoreCase(command) || "睡一会儿".equalsIgnoreCase(command)) {
            return new CarCommand(14);
        }
        if ("屏幕关闭".equals(command)) {
            return new CarCommand(14, 1);
        }
        if (command.contains("百度回家")) {
            return new CarCommand(15, 0);
        }
        if (command.contains("百度去公司")) {
            return new CarCommand(15, 1);
        }
        if (command.contains("高德白天模式")) {
            return new CarCommand(15, 2);
        }
        if (command.contains("高德夜晚模式")) {
            return new CarCommand(15, 3);
        }
        if ("开启哨兵模式".equalsIgnoreCase(command) || "打开哨兵模式".equalsIgnoreCase(command)) {
            return new CarCommand(17);
        }
        if ("关闭哨兵模式".equalsIgnoreCase(command)) {
            return new CarCommand(18);
        }
        if ("开启自动启动哨兵模式".equalsIgnoreCase(command) || "打开自动启动哨兵模式".equalsIgnoreCase(command)) {
            return new CarCommand(19);
        }
        if ("关闭自动启动哨兵模式".equalsIgnoreCase(command)) {
            return new CarCommand(20);
        }
        if ("设置白名单".equalsIgnoreCase(command)) {
            return new CarCommand(62, 3);
        }
        return new CarCommand(0);
    }

    /**
     * Tries the action words in a fixed order and returns the first non-null result. 收起 and 关闭
     * accept an empty tail; the other six require one. The last three words need a name followed
     * by a bracketed list of 1, 2 or 5 numbers, and return commandType 0 on any error. null means
     * no action word matched.
     */
    public static CarCommand parseFloatBallAction(String actionCommand) {
        CarCommand result = parsePrefixedCommand(actionCommand, "收起", 1, true);
        if (result != null) {
            return result;
        }
        CarCommand result2 = parsePrefixedCommand(actionCommand, "展开", 2, false);
        if (result2 != null) {
            return result2;
        }
        CarCommand result3 = parsePrefixedCommand(actionCommand, "全屏", 3, false);
        if (result3 != null) {
            return result3;
        }
        CarCommand result4 = parsePrefixedCommand(actionCommand, "关闭", 4, true);
        if (result4 != null) {
            return result4;
        }
        CarCommand result5 = parsePrefixedCommand(actionCommand, "返回", 5, false);
        if (result5 != null) {
            return result5;
        }
        CarCommand result6 = parsePrefixedCommand(actionCommand, "主页", 6, false);
        if (result6 != null) {
            return result6;
        }
        CarCommand result7 = parsePrefixedCommand(actionCommand, "任务", 7, false);
        if (result7 != null) {
            return result7;
        }
        CarCommand result8 = parsePrefixedCommand(actionCommand, "旋转", 8, false);
        if (result8 != null) {
            return result8;
        }
        if (actionCommand.startsWith("按键")) {
            return parseArrayCommand(9, actionCommand, 1, "按键");
        }
        if (actionCommand.startsWith("点击")) {
            return parseArrayCommand(10, actionCommand, 2, "点击");
        }
        if (actionCommand.startsWith("滑动")) {
            return parseArrayCommand(11, actionCommand, 5, "滑动");
        }
        return null;
    }

    /**
     * Splits command into the prefix, a name, and a final [..] list of valueCount numbers
     * separated by '-'. On success the result is commandType 84 with subType action, text the name
     * and payload the int array; any format, count, range or number error gives commandType 0. For
     * example, 点击abc[100-200] gives text abc and payload {100, 200}.
     */
    public static CarCommand parseArrayCommand(int action, String command, int valueCount, String prefix) {
        int lastIndexOf = command.lastIndexOf('[');
        // The last '[' must come after at least one name character, and the string must end with
        // ']'. So 点击[1-2] is rejected, because the name would be empty.
        if (lastIndexOf <= prefix.length() || !command.endsWith("]")) {
            return new CarCommand(0);
        }
        String subarrayStr = command.substring(prefix.length(), lastIndexOf);
        // Splitting with limit -1 keeps empty pieces, so 1--2 or a trailing '-' produces an extra
        // or empty part and is rejected. Negative numbers cannot be written, because '-' is the
        // separator.
        String[] parts = command.substring(lastIndexOf + 1, command.length() - 1).split("-", -1);
        if (parts.length != valueCount) {
            return new CarCommand(0);
        }
        int[] values = new int[valueCount];
        try {
            for (int index = 0; index < parts.length; index++) {
                values[index] = Integer.parseInt(parts[index]);
            }
            boolean valid = true;
            // Range rules by action: 9 needs its single value in 0..1000, and 10 needs both values
            // in 0..1000. Any other action needs four values in 0..1000, and for 11 also a fifth
            // value in 50..5000. So 滑动x[0-0-500-500-40] fails on 40.
            if (action == 9 ? !(values[0] >= 0 && values[0] <= 1000) : (action == 10 ? !(values[0] >= 0 && values[0] <= 1000 && values[1] >= 0 && values[1] <= 1000) : !(values[0] >= 0 && values[0] <= 1000 && values[1] >= 0 && values[1] <= 1000 && values[2] >= 0 && values[2] <= 1000 && values[3] >= 0 && values[3] <= 1000 && !(action == 11 && (values[4] < 50 || values[4] > 5000))))) {
                valid = false;
            }
            if (!valid) {
                return new CarCommand(0);
            }
            // The name between the prefix and the last '[' becomes text, and the parsed numbers go
            // into payload in written order.
            CarCommand carCommand = new CarCommand(84, action);
            carCommand.text = subarrayStr;
            carCommand.payload = values;
            return carCommand;
        } catch (NumberFormatException e) {
            return new CarCommand(0);
        }
    }

    /**
     * Returns null when the prefix is absent, so the caller can try the next word. An empty tail
     * gives commandType 0 unless allowEmpty is set. Otherwise the result is commandType 84 with
     * the tail as text; for example, prefix 展开 on 展开abc gives subType 2 and text abc.
     */
    public static CarCommand parsePrefixedCommand(String actionCommand, String prefix, int subType, boolean allowEmpty) {
        if (!actionCommand.startsWith(prefix)) {
            return null;
        }
        String subArg = actionCommand.substring(prefix.length());
        if (subArg.isEmpty() && !allowEmpty) {
            return new CarCommand(0);
        }
        CarCommand carCommand = new CarCommand(84, subType);
        carCommand.text = subArg;
        carCommand.payload = null;
        return carCommand;
    }
}
