/*
 * Builds a registry of numbered, named value items and compiles condition records into Filter
 * objects that test them. The constructor registers each item in an ItemTable under an id and a
 * name. An item's type is 0 for int-valued, 2 for double-valued or 3 for text, and it is fixed by
 * the Item constructor overload its reader matches. buildFilter reads a Condition.Item's left id,
 * operator, right id and operands and returns a Filter. That Filter is a location box for id 1005,
 * a comparison on a slot of the 200-entry values array for negative ids, or an item compared with
 * a constant or with another item. updateValue copies an item's current value into a slot so slot
 * conditions can test it later, and getInstance hands out one shared context.
 */
package com.elreto.diplus.cmd;

import android.util.ArrayMap;
import android.util.SparseArray;

import app.byd.BydTaskRunner;
import app.camera.encoder.MultiTaskRunner;
import app.util.AppUtils;
import app.util.DeviceFeatures;
import com.elreto.diplus.common.AdbHelper;
import com.elreto.diplus.safe.DiplusBYDSingleton;
import signal.SignalSource;

import java.text.NumberFormat;
import java.util.function.BooleanSupplier;

public final class ConditionContext {

    /**
     * Read once by each constructor call, so assigning a new source later affects only contexts
     * created afterwards, not the shared instance already built.
     */
    public static volatile SignalSource defaultSource = SignalSource.EMPTY;
    /**
     * Lazily filled by getInstance; stays null until its first call.
     */
    public static ConditionContext instance;
    /**
     * Slot storage for negative-id conditions: slot id n (1..200) lives at index n-1, written by
     * updateValue and read by getValue.
     */
    public final double[] values;
    /**
     * Holds every item registered in the constructor, indexed by id and by name.
     */
    public final ItemTable items;
    public final SignalSource source;
    public final DiplusBYDSingleton vehicleAccess;

    public ConditionContext() {
        // Copies the volatile static into a local so source gets a single consistent read.
        SignalSource currentSource = defaultSource;
        // Fixes the slot count at 200, which bounds isValidId and therefore every negative-id
        // condition.
        this.values = new double[200];
        this.source = currentSource;
        this.vehicleAccess = DiplusBYDSingleton.getInstance();
        this.items = new ItemTable();

        // Each reader receives this context and an index; the argument list (and the casts on
        // later lines) picks the Item overload and so the item's type. Here the options array plus
        // trailing int selects the int-valued, type 0 constructor, so a value of 1 is shown with
        // the label at options[1].
        items.register(1, new Item("电源状态", new String[]{"关", "上电", "行车"}, new StateFieldReader(this, 0), 0));
        // The three-argument form (name, source, int) only matches the double-valued overload, so
        // items registered this way are type 2.
        items.register(2, new Item("车速", new MixedStateReader(this, 11), 0));
        // The cast picks the IntValueSource overload, making this a type 0 item with no labels
        // even though the reader could also serve another overload.
        items.register(3, new Item("里程", (IntValueSource) new MixedStateReader(this, 22)));
        items.register(4, new Item("档位", new String[]{null, "P", "R", "N", "D", "M", "S"}, new ParamFieldReader(this, 1), 0));
        items.register(5, new Item("发动机转速", (IntValueSource) new ParamFieldReader(this, 12)));
        items.register(6, new Item("刹车深度", (IntValueSource) new ParamFieldReader(this, 23)));
        items.register(7, new Item("加速踏板深度", new TimeFieldReader(this, 4)));
        items.register(8, new Item("前电机转速", new TimeFieldReader(this, 15)));
        items.register(9, new Item("后电机转速", new TimeFieldReader(this, 26)));
        items.register(10, new Item("发动机功率", new IntStateReader(this, 7)));
        items.register(11, new Item("前电机扭矩", new StateFieldReader(this, 11), 0));
        items.register(12, new Item("充电枪插枪状态", new String[]{null, "断开", "交流枪", "直流枪", "转换枪", "放电枪"}, new StateFieldReader(this, 22), 0));
        items.register(13, new Item("百公里电耗", new MixedStateReader(this, 2), 0));
        items.register(14, new Item("最高电池温度", new MixedStateReader(this, 4), 0));
        items.register(15, new Item("平均电池温度", new MixedStateReader(this, 5), 0));
        items.register(16, new Item("最低电池温度", new MixedStateReader(this, 6), 0));
        items.register(17, new Item("最高电池电压", new MixedStateReader(this, 7), 0));
        items.register(18, new Item("最低电池电压", new MixedStateReader(this, 8), 0));
        items.register(19, new Item("上次雨刮时间", new MixedStateReader(this, 9), 0));
        // The BooleanSource cast selects the constructor that wraps the reader in a
        // MultiTaskRunner to obtain an int, and marks the item as enumerated.
        items.register(20, new Item("天气", new String[]{"晴天", "雨天"}, (BooleanSource) new MixedStateReader(this, 10)));
        items.register(21, new Item("主驾驶安全带状态", new String[]{"未系", "已系", "无效"}, new MixedStateReader(this, 12), 0));
        items.register(22, new Item("远程锁车状态", new String[]{"未锁", "锁定"}, new MixedStateReader(this, 13), 0));
        items.register(25, new Item("车内温度", (IntValueSource) new MixedStateReader(this, 14)));
        items.register(26, new Item("车外温度", (IntValueSource) new MixedStateReader(this, 15)));
        items.register(27, new Item("主驾驶空调温度", (IntValueSource) new MixedStateReader(this, 16)));
        items.register(28, new Item("温度单位", new String[]{"华氏度", "摄氏度"}, new MixedStateReader(this, 17), 0));
        items.register(29, new Item("电池容量", new MixedStateReader(this, 18), 0));
        items.register(30, new Item("方向盘转角", new MixedStateReader(this, 19), 0));
        items.register(31, new Item("方向盘转速", (IntValueSource) new MixedStateReader(this, 20)));
        items.register(32, new Item("总电耗", new MixedStateReader(this, 21), 0));
        items.register(33, new Item("电量百分比", new MixedStateReader(this, 23), 0));
        // These two items get their enabled check replaced before registration; register keeps
        // whatever enabledCheck the item carries, so the order relative to register does not
        // matter.
        Item powerReadItem = new Item("仪表电量", new MixedStateReader(this, 24), 0);
        powerReadItem.enabledCheck = new PercentRangeCheck(this, 0);
        items.register(131, powerReadItem);
        Item smallPowerItem = new Item("小数电量", new MixedStateReader(this, 25), 0);
        smallPowerItem.enabledCheck = new PercentRangeCheck(this, 1);
        items.register(132, smallPowerItem);
        items.register(34, new Item("油量百分比", (IntValueSource) new MixedStateReader(this, 26)));
        items.register(35, new Item("总燃油消耗", new MixedStateReader(this, 27), 0));
        items.register(36, new Item("车道线曲率", new MixedStateReader(this, 28), 0));
        items.register(37, new Item("右侧线距离", new MixedStateReader(this, 29), 0));
        items.register(38, new Item("左侧线距离", new ParamFieldReader(this, 0), 0));
        items.register(39, new Item("蓄电池电压", new ParamFieldReader(this, 2), 0));
        items.register(40, new Item("雷达左前", (IntValueSource) new ParamFieldReader(this, 3)));
        items.register(41, new Item("雷达右前", (IntValueSource) new ParamFieldReader(this, 4)));
        items.register(42, new Item("雷达左后", (IntValueSource) new ParamFieldReader(this, 5)));
        items.register(43, new Item("雷达右后", (IntValueSource) new ParamFieldReader(this, 6)));
        items.register(44, new Item("雷达左", (IntValueSource) new ParamFieldReader(this, 7)));
        items.register(45, new Item("雷达前左中", (IntValueSource) new ParamFieldReader(this, 8)));
        items.register(46, new Item("雷达前右中", (IntValueSource) new ParamFieldReader(this, 9)));
        items.register(47, new Item("雷达中后", (IntValueSource) new ParamFieldReader(this, 10)));
        items.register(48, new Item("前雨刮速度", (IntValueSource) new ParamFieldReader(this, 11)));
        items.register(49, new Item("雨刮档位", (IntValueSource) new ParamFieldReader(this, 13)));
        items.register(50, new Item("巡航开关", (IntValueSource) new ParamFieldReader(this, 14)));
        items.register(51, new Item("前车距离", (IntValueSource) new ParamFieldReader(this, 15)));
        items.register(52, new Item("充电状态", new String[]{"无效", "Ready", "开始", "完成", "终止"}, new ParamFieldReader(this, 16), 0));
        items.register(53, new Item("左前轮气压", (IntValueSource) new ParamFieldReader(this, 17)));
        items.register(54, new Item("右前轮气压", (IntValueSource) new ParamFieldReader(this, 18)));
        items.register(55, new Item("左后轮气压", (IntValueSource) new ParamFieldReader(this, 19)));
        items.register(56, new Item("右后轮气压", (IntValueSource) new ParamFieldReader(this, 20)));
        items.register(57, new Item("左转向灯", new String[]{"关闭", "开启"}, (BooleanSource) new ParamFieldReader(this, 21)));
        items.register(58, new Item("右转向灯", new String[]{"关闭", "开启"}, (BooleanSource) new ParamFieldReader(this, 22)));
        items.register(59, new Item("主驾车门锁", new String[]{null, "解锁", "锁定"}, new ParamFieldReader(this, 24), 0));
        items.register(61, new Item("主驾车窗打开百分比", (IntValueSource) new ParamFieldReader(this, 25)));
        items.register(62, new Item("副驾车窗打开百分比", (IntValueSource) new ParamFieldReader(this, 26)));
        items.register(63, new Item("左后车窗打开百分比", (IntValueSource) new ParamFieldReader(this, 27)));
        items.register(64, new Item("右后车窗打开百分比", (IntValueSource) new ParamFieldReader(this, 28)));
        items.register(65, new Item("天窗打开百分比", (IntValueSource) new ParamFieldReader(this, 29)));
        items.register(66, new Item("遮阳帘打开百分比", new TimeFieldReader(this, 0)));
        items.register(67, new Item("整车工作模式", new String[]{"停止", "EV", "强制EV", "HEV"}, new TimeFieldReader(this, 1)));
        items.register(68, new Item("整车运行模式", new String[]{null, "ECO", "SPORT"}, new TimeFieldReader(this, 2)));
        items.register(69, new Item("月", new TimeFieldReader(this, 3)));
        items.register(70, new Item("日", new TimeFieldReader(this, 5)));
        items.register(71, new Item("时", new TimeFieldReader(this, 6)));
        items.register(72, new Item("分", new TimeFieldReader(this, 7)));
        items.register(113, new Item("秒", new TimeFieldReader(this, 8)));
        items.register(73, new Item("副驾安全带警告", new String[]{null, "报警", "正常"}, new TimeFieldReader(this, 9)));
        items.register(74, new Item("二排左安全带", new String[]{"未系", "已系", "无效"}, new TimeFieldReader(this, 10)));
        items.register(75, new Item("二排右安全带", new String[]{"未系", "已系", "无效"}, new TimeFieldReader(this, 11)));
        items.register(76, new Item("二排中安全带", new String[]{"未系", "已系", "无效"}, new TimeFieldReader(this, 12)));
        items.register(77, new Item("空调状态", new String[]{"关闭", "开启"}, new TimeFieldReader(this, 13)));
        items.register(78, new Item("风量档位", new TimeFieldReader(this, 14)));
        items.register(79, new Item("空调循环方式", new String[]{"外循环", "内循环"}, new TimeFieldReader(this, 16)));
        items.register(80, new Item("空调出风模式", new String[]{null, "吹面", "吹面吹脚", "吹脚", "吹脚除霜", "除霜", "吹面+吹脚+除霜", "吹面+除霜"}, new TimeFieldReader(this, 17)));
        items.register(81, new Item("主驾车门", new String[]{"关闭", "打开"}, new TimeFieldReader(this, 18)));
        items.register(82, new Item("副驾车门", new String[]{"关闭", "打开"}, new TimeFieldReader(this, 19)));
        items.register(83, new Item("左后车门", new String[]{"关闭", "打开"}, new TimeFieldReader(this, 20)));
        items.register(84, new Item("右后车门", new String[]{"关闭", "打开"}, new TimeFieldReader(this, 21)));
        items.register(85, new Item("引擎盖", new String[]{"关闭", "打开"}, new TimeFieldReader(this, 22)));
        items.register(86, new Item("后备箱门", new String[]{"关闭", "打开"}, new TimeFieldReader(this, 23)));
        items.register(87, new Item("油箱盖", new String[]{"关闭", "打开"}, new TimeFieldReader(this, 24)));
        items.register(88, new Item("自动驻车", new String[]{"禁用", "待激活", "激活", "状态3"}, new TimeFieldReader(this, 25)));
        items.register(89, new Item("ACC巡航状态", new String[]{"禁用", "取消或无效", "待激活", "激活", "状态4", "主动起步"}, new TimeFieldReader(this, 27)));
        items.register(90, new Item("左后接近告警", new String[]{"无告警", "有车接近", "报警"}, new TimeFieldReader(this, 28)));
        items.register(91, new Item("右后接近告警", new String[]{"无告警", "有车接近", "报警"}, new TimeFieldReader(this, 29)));
        items.register(92, new Item("车道保持状态", new String[]{"关闭", "未生效", "激活1", "激活2", "错误"}, new IntStateReader(this, 0)));
        items.register(93, new Item("左后车门锁", new String[]{"无效", "解锁", "锁定"}, new IntStateReader(this, 1)));
        items.register(94, new Item("副驾车门锁", new String[]{"无效", "解锁", "锁定"}, new IntStateReader(this, 2)));
        items.register(95, new Item("右后车门锁", new String[]{"无效", "解锁", "锁定"}, new IntStateReader(this, 3)));
        items.register(96, new Item("后备箱门锁", new String[]{"无效", "解锁", "锁定"}, new IntStateReader(this, 4)));
        items.register(97, new Item("左后儿童锁", new String[]{"无效", "解锁", "锁定"}, new IntStateReader(this, 5)));
        items.register(98, new Item("右后儿童锁", new String[]{"无效", "解锁", "锁定"}, new IntStateReader(this, 6)));
        items.register(99, new Item("小灯", new String[]{"关闭", "打开"}, (BooleanSource) new StateFieldReader(this, 1)));
        items.register(100, new Item("近光灯", new String[]{"关闭", "打开"}, (BooleanSource) new StateFieldReader(this, 2)));
        items.register(101, new Item("远光灯", new String[]{"关闭", "打开"}, (BooleanSource) new StateFieldReader(this, 3)));
        items.register(104, new Item("前雾灯", new String[]{"关闭", "打开"}, (BooleanSource) new StateFieldReader(this, 4)));
        items.register(105, new Item("后雾灯", new String[]{"关闭", "打开"}, (BooleanSource) new StateFieldReader(this, 5)));
        items.register(106, new Item("脚照灯", new String[]{"关闭", "打开"}, (BooleanSource) new StateFieldReader(this, 6)));
        items.register(107, new Item("日行灯", new String[]{"无效", "打开", "关闭", "未定义"}, (IntValueSource) new StateFieldReader(this, 7)));
        items.register(108, new Item("发动机水温", (IntValueSource) new StateFieldReader(this, 8)));
        items.register(109, new Item("双闪", new String[]{"无效", "关闭", "打开"}, (IntValueSource) new StateFieldReader(this, 9)));
        items.register(110, new Item("坡度", (IntValueSource) new StateFieldReader(this, 10)));
        items.register(111, new Item("雨量", (IntValueSource) new StateFieldReader(this, 12)));
        items.register(112, new Item("副驾安全带", new String[]{"未系", "已系", "无效"}, (IntValueSource) new StateFieldReader(this, 13)));
        // The null labels array is cast to String[] so the call resolves to the labelled int
        // overload instead of an ambiguous one.
        items.register(114, new Item("SOC", (String[]) null, (IntValueSource) new StateFieldReader(this, 14)));
        items.register(115, new Item("转向信号", new String[]{null, "关闭", "左转", "左转2", "右转", "右转2", "双闪", "紧急", "后闪灯", "闪灯"}, (IntValueSource) new StateFieldReader(this, 15)));
        items.register(116, new Item("电池管理状态", new String[]{"充电准备", "充电中", "充电完成", "放电中", "充电终止", "C10故障", "充电枪故障", "充电机故障", "交流故障", "预约充电", "整车放电", "超时", "放电完成", "充电暂停"}, (IntValueSource) new StateFieldReader(this, 16)));
        // The DoubleValueSource cast makes this a type 2 item, so formatValue prints it through
        // NumberFormat instead of as an int.
        items.register(117, new Item("充电功率", (DoubleValueSource) new StateFieldReader(this, 17)));
        items.register(118, new Item("本次充电量", (DoubleValueSource) new StateFieldReader(this, 18)));
        items.register(119, new Item("电量精确标记", new String[]{"未使用0.1%数据", "使用0.1%数据"}, (BooleanSource) new StateFieldReader(this, 19)));
        items.register(120, new Item("动力电池总电压", (DoubleValueSource) new StateFieldReader(this, 20)));
        items.register(121, new Item("动力电池总电流", (DoubleValueSource) new StateFieldReader(this, 21)));
        items.register(122, new Item("电池健康度SOH", (IntValueSource) new StateFieldReader(this, 23)));
        items.register(123, new Item("动力电池电芯数", (IntValueSource) new StateFieldReader(this, 24)));
        items.register(124, new Item("电池可用功率原始值", (IntValueSource) new StateFieldReader(this, 25)));
        items.register(125, new Item("最大允许充电功率", (DoubleValueSource) new StateFieldReader(this, 26)));
        items.register(126, new Item("最大允许放电功率", (DoubleValueSource) new StateFieldReader(this, 27)));
        items.register(127, new Item("左车道变更预警", (IntValueSource) new StateFieldReader(this, 28)));
        items.register(128, new Item("右车道变更预警", (IntValueSource) new StateFieldReader(this, 29)));
        items.register(129, new Item("左侧后方横向来车原始值", (IntValueSource) new MixedStateReader(this, 0)));
        items.register(130, new Item("右侧后方横向来车原始值", (IntValueSource) new MixedStateReader(this, 1)));
        // Ids from 1001 upward are built by the helper factories, which read from SlotValueReader
        // keyed by the same id and replace the default enabled check with SlotFlagSupplier.
        items.register(1001, createEnumItem(1001, "全景状态", new String[]{"未显示", "显示中"}, false));
        items.register(1002, createEnumItem(1002, "配置UI版本", new String[]{"UI3", "UI4"}, false));
        items.register(1003, createEnumItem(1003, "哨兵状态", new String[]{"关闭", "开启"}, false));
        items.register(1004, createEnumItem(1004, "烽火录像配置开关", new String[]{"关闭", "开启烽火录制", "开启烽火哨兵", "开启缩时哨兵"}, true));
        items.register(1005, createTextItem(1005, "位置"));
        items.register(1006, createEnumItem(1006, "烽火哨兵报警", new String[]{"无报警", "报警中"}, true));
        items.register(1007, createEnumItem(1007, "WIFI状态", new String[]{"未连接", "已连接"}, true));
        items.register(1008, createEnumItem(1008, "蓝牙状态", new String[]{"未连接", "已连接"}, true));
        items.register(1009, createEnumItem(1009, "蓝牙信号强度", null, true));
        items.register(1010, createEnumItem(1010, "晃动幅度", null, true));
        items.register(1011, createEnumItem(1011, "振动幅度", null, true));
        items.register(1012, createTextItem(1012, "蓝牙MAC"));
        items.register(1013, createTextItem(1013, "蓝牙名称"));
        items.register(1014, createTextItem(1014, "BSSID"));
        items.register(1015, createTextItem(1015, "SSID"));
        items.register(1016, createEnumItem(1016, "屏幕宽度", null, true));
        items.register(1017, createEnumItem(1017, "屏幕高度", null, true));
        items.register(1018, createEnumItem(1018, "全景记录仪状态", new String[]{"停止", "开启中", "运行中", "存储异常"}, true));
        items.register(1101, new Item("无线ADB开关", new String[]{"关", "开"}, new BydTaskRunner(11)));
        items.register(1102, createTextItem(1102, "当前应用包名"));
        items.register(1103, createEnumItem(1103, "媒体音量", null, true));
        items.register(1104, createEnumItem(1104, "导航音量", null, true));
        items.register(1105, new Item("里程值", new MixedStateReader(this, 3), 0));
        items.register(2001, createEnumItem(2001, "AI识别人可信度", null, true));
        items.register(2002, createEnumItem(2002, "AI识别车可信度", null, true));
        items.register(2003, createSimpleItem(2003, "上次哨兵触发时间"));
        items.register(2004, createTextItem(2004, "上次哨兵触发画面"));
        items.register(2005, createSimpleItem(2005, "上次录像文件开始时间"));
        items.register(2006, createSimpleItem(2006, "上次录像文件结束时间"));
        items.register(2007, createTextItem(2007, "上次录像路径"));
        items.register(2008, createEnumItem(2008, "前车起步状态", new String[]{"停止", "无目标", "未移动", "报警"}, true));
    }

    /**
     * Returns null when an id is unknown, a slot id is out of range or the operator is
     * unsupported. Callers must therefore handle a null Filter, and every non-null result for
     * non-location, non-slot conditions is wrapped in a ChainedCondition.
     */
    public final Filter buildFilter(Condition.Item item) {
        // Id 1005 is the text location item, but here it is never looked up in the table; its
        // operand string is parsed directly into a box.
        if (item.c() == 1005) {
            // Location: "lat,lon,radius;..." turned into a bounding box in micro-degrees
            boolean invert = item.d() == Condition.Operator.NOT_EQUAL;
            try {
                // Expected operand shape is "lat,lon,dist" with anything after a ';' in the third
                // part ignored; for "30.5,114.3,200;x" the distance is 200. Fewer than three parts
                // or a non-number throws and falls to the catch.
                String[] coords = item.g().split(",");
                double lat = Double.parseDouble(coords[0]);
                double lon = Double.parseDouble(coords[1]);
                double dist = Double.parseDouble(coords[2].split(";")[0]);
                // The converted pair is used as (x, y). y feeds the cosine and the latitude
                // half-width, so it is the latitude-like value, and x is widened by the longitude
                // half-width.
                double[] projection = DeviceFeatures.convertCoordinates(lat, lon);
                double centerX = projection[0];
                double centerY = projection[1];
                // Turns the distance into a longitude half-width using 6378137 m as the Earth
                // radius, scaled by cos(latitude). For dist 100 at y = 60, cos is 0.5, giving
                // about 0.001797 degrees, or 1797 micro-degrees after the ×1e6 below.
                double dLon = Math.toDegrees(dist / (Math.cos(Math.toRadians(centerY)) * 6378137.0d));
                // Latitude half-width needs no cosine: for dist 100 this is 100/6378137 rad, about
                // 0.000898 degrees, or 898 micro-degrees.
                double dLat = Math.toDegrees(dist / 6378137.0d);
                // The box bounds are truncated toward zero by the long casts, so each edge can
                // shift by up to one micro-degree.
                return new RegionCheckCondition(this,
                        (long) ((centerX - dLon) * 1000000.0d),
                        (long) ((centerX + dLon) * 1000000.0d),
                        (long) ((centerY - dLat) * 1000000.0d),
                        (long) ((centerY + dLat) * 1000000.0d),
                        invert);
            } catch (Throwable th) {
                // Any failure in parsing or conversion still yields a Filter, built only from the
                // invert flag, instead of null.
                return new ConstantCondition(invert);
            }
        } else if (item.c() < 0) {
            // Negative ids refer to a slot of the stored values array
            int itemId = -item.c();
            // Valid slot ids are 1..200; a record with left id -201 or 0 never reaches this branch
            // with a usable slot and gets null.
            if (!isValidId(itemId)) {
                return null;
            }
            // A negative right id means the right side is the numeric constant f(), compared as a
            // double against the slot; operators map in order to modes 0 through 5.
            if (item.e() < 0) {
                double operand = item.f();
                switch (item.d()) {
                    case GREATER_THAN:
                        return new DoubleComparison(this, itemId, operand, 0);
                    case GREATER_THAN_OR_EQUAL:
                        return new DoubleComparison(this, itemId, operand, 1);
                    case LESS_THAN:
                        return new DoubleComparison(this, itemId, operand, 2);
                    case LESS_THAN_OR_EQUAL:
                        return new DoubleComparison(this, itemId, operand, 3);
                    case EQUAL:
                        return new DoubleComparison(this, itemId, operand, 4);
                    case NOT_EQUAL:
                        return new DoubleComparison(this, itemId, operand, 5);
                    default:
                        return null;
                }
            } else {
                // Otherwise the right side is a registered item compared against the slot.
                Item rightUnary = this.items.getById(item.e());
                if (rightUnary == null) {
                    return null;
                }
                // For a text item the slot is matched against the item's text. Mode 6 groups >=,
                // <= and == together; every other operator, including > and <, falls to mode 7.
                if (rightUnary.type == 3) {
                    switch (item.d()) {
                        case GREATER_THAN_OR_EQUAL:
                        case LESS_THAN_OR_EQUAL:
                        case EQUAL:
                            return new NumericComparison(this, rightUnary, itemId, 6);
                        default:
                            return new NumericComparison(this, rightUnary, itemId, 7);
                    }
                } else {
                    // For numeric items the six operators map to modes 0–5, and the result is
                    // wrapped with mode 2 together with the right item.
                    NumericComparison inner;
                    switch (item.d()) {
                        case GREATER_THAN:
                            inner = new NumericComparison(this, itemId, rightUnary, 0);
                            break;
                        case GREATER_THAN_OR_EQUAL:
                            inner = new NumericComparison(this, itemId, rightUnary, 1);
                            break;
                        case LESS_THAN:
                            inner = new NumericComparison(this, itemId, rightUnary, 2);
                            break;
                        case LESS_THAN_OR_EQUAL:
                            inner = new NumericComparison(this, itemId, rightUnary, 3);
                            break;
                        case EQUAL:
                            inner = new NumericComparison(this, itemId, rightUnary, 4);
                            break;
                        case NOT_EQUAL:
                            inner = new NumericComparison(this, itemId, rightUnary, 5);
                            break;
                        default:
                            inner = null;
                            break;
                    }
                    return inner != null ? new StringEqualsCondition(2, rightUnary, inner) : null;
                }
            }
        } else {
            Filter filter;
            // Positive left ids must name a registered item; ids left unused in the constructor,
            // such as 23, return null here.
            Item leftUnary = this.items.getById(item.c());
            if (leftUnary == null) {
                return null;
            }
            Item rightUnary2 = null;
            // Right side is the constant operand: text items use the string g(), numeric items use
            // f().
            if (item.e() < 0) {
                if (leftUnary.type == 3) {
                    Condition.Operator op = item.d();
                    String val = item.g();
                    StringSource leftStr = leftUnary.asStringSource();
                    // String comparison has only two modes: 0 for >=, <= and ==, 1 for everything
                    // else. So > and < behave like != here.
                    switch (op) {
                        case GREATER_THAN_OR_EQUAL:
                        case LESS_THAN_OR_EQUAL:
                        case EQUAL:
                            filter = new StringEqualsCondition(0, leftStr, val);
                            break;
                        default:
                            filter = new StringEqualsCondition(1, leftStr, val);
                            break;
                    }
                } else {
                    // The (int) cast truncates toward zero and saturates at the int range. A
                    // constant of 3.5 gives 3 and 1e12 gives Integer.MAX_VALUE; both differ from
                    // f() and so take the double path below.
                    int intOp = (int) item.f();
                    // A whole-number constant such as 3.0 matches its cast and uses IntComparison;
                    // only fractional or out-of-range constants reach ChargingListener.
                    if (intOp != item.f()) {
                        Condition.Operator op2 = item.d();
                        double dblOp = item.f();
                        switch (op2) {
                            case GREATER_THAN:
                                // Each operator has one mode for type 0 items and a second for
                                // other types: 0/3, 4/5, 6/7, 8/9, 10/11 and 1/2 for !=.
                                filter = leftUnary.type == 0 ?
                                        new ChargingListener(leftUnary, dblOp, 0) :
                                        new ChargingListener(leftUnary, dblOp, 3);
                                break;
                            case GREATER_THAN_OR_EQUAL:
                                filter = new ChargingListener(leftUnary, dblOp,
                                        leftUnary.type == 0 ? 4 : 5);
                                break;
                            case LESS_THAN:
                                filter = leftUnary.type == 0 ?
                                        new ChargingListener(leftUnary, dblOp, 6) :
                                        new ChargingListener(leftUnary, dblOp, 7);
                                break;
                            case LESS_THAN_OR_EQUAL:
                                filter = leftUnary.type == 0 ?
                                        new ChargingListener(leftUnary, dblOp, 8) :
                                        new ChargingListener(leftUnary, dblOp, 9);
                                break;
                            case EQUAL:
                                filter = leftUnary.type == 0 ?
                                        new ChargingListener(leftUnary, dblOp, 10) :
                                        new ChargingListener(leftUnary, dblOp, 11);
                                break;
                            case NOT_EQUAL:
                                filter = leftUnary.type == 0 ?
                                        new ChargingListener(leftUnary, dblOp, 1) :
                                        new ChargingListener(leftUnary, dblOp, 2);
                                break;
                            default:
                                filter = null;
                                break;
                        }
                    } else if (leftUnary.type == 0) {
                        switch (item.d()) {
                            case GREATER_THAN:
                                filter = new IntComparison(leftUnary, intOp, 0);
                                break;
                            case GREATER_THAN_OR_EQUAL:
                                filter = new IntComparison(leftUnary, intOp, 4);
                                break;
                            case LESS_THAN:
                                filter = new IntComparison(leftUnary, intOp, 6);
                                break;
                            case LESS_THAN_OR_EQUAL:
                                filter = new IntComparison(leftUnary, intOp, 8);
                                break;
                            case EQUAL:
                                filter = new IntComparison(leftUnary, intOp, 10);
                                break;
                            case NOT_EQUAL:
                                filter = new IntComparison(leftUnary, intOp, 1);
                                break;
                            default:
                                filter = null;
                                break;
                        }
                    } else {
                        switch (item.d()) {
                            case GREATER_THAN:
                                filter = new IntComparison(leftUnary, intOp, 3);
                                break;
                            case GREATER_THAN_OR_EQUAL:
                                filter = new IntComparison(leftUnary, intOp, 5);
                                break;
                            case LESS_THAN:
                                filter = new IntComparison(leftUnary, intOp, 7);
                                break;
                            case LESS_THAN_OR_EQUAL:
                                filter = new IntComparison(leftUnary, intOp, 9);
                                break;
                            case EQUAL:
                                filter = new IntComparison(leftUnary, intOp, 11);
                                break;
                            case NOT_EQUAL:
                                filter = new IntComparison(leftUnary, intOp, 2);
                                break;
                            default:
                                filter = null;
                                break;
                        }
                    }
                    rightUnary2 = null;
                }
            } else {
                // Item-versus-item comparison: both ids must be registered, otherwise null.
                rightUnary2 = this.items.getById(item.e());
                if (rightUnary2 == null) {
                    return null;
                }
                Condition.Operator op3 = item.d();
                int leftType = leftUnary.type;
                int rightType = rightUnary2.type;
                // Two int-valued items use modes 0–5 in operator order.
                if (leftType == 0 && rightType == 0) {
                    switch (op3) {
                        case GREATER_THAN:
                            filter = new LongPressTask(leftUnary, rightUnary2, 0);
                            break;
                        case GREATER_THAN_OR_EQUAL:
                            filter = new LongPressTask(leftUnary, rightUnary2, 1);
                            break;
                        case LESS_THAN:
                            filter = new LongPressTask(leftUnary, rightUnary2, 2);
                            break;
                        case LESS_THAN_OR_EQUAL:
                            filter = new LongPressTask(leftUnary, rightUnary2, 3);
                            break;
                        case EQUAL:
                            filter = new LongPressTask(leftUnary, rightUnary2, 4);
                            break;
                        case NOT_EQUAL:
                            filter = new LongPressTask(leftUnary, rightUnary2, 5);
                            break;
                        default:
                            filter = null;
                            break;
                    }
                } else if ((leftType == 2 || rightType == 2) && leftType != 3 && rightType != 3) {
                    // This operator order differs from the others: == is mode 0 and != is mode 1,
                    // while >, >=, <, <= are 2 to 5.
                    OperandValue leftVal = leftUnary.asDoubleSource();
                    OperandValue rightVal = rightUnary2.asDoubleSource();
                    switch (op3) {
                        case GREATER_THAN:
                            filter = new IntComparePredicate(leftVal, rightVal, 2);
                            break;
                        case GREATER_THAN_OR_EQUAL:
                            filter = new IntComparePredicate(leftVal, rightVal, 3);
                            break;
                        case LESS_THAN:
                            filter = new IntComparePredicate(leftVal, rightVal, 4);
                            break;
                        case LESS_THAN_OR_EQUAL:
                            filter = new IntComparePredicate(leftVal, rightVal, 5);
                            break;
                        case EQUAL:
                            filter = new IntComparePredicate(leftVal, rightVal, 0);
                            break;
                        case NOT_EQUAL:
                            filter = new IntComparePredicate(leftVal, rightVal, 1);
                            break;
                        default:
                            filter = null;
                            break;
                    }
                } else if (leftType == 3 || rightType == 3) {
                    StringSource leftStr2 = leftUnary.asStringSource();
                    StringSource rightStr = rightUnary2.asStringSource();
                    switch (op3) {
                        case GREATER_THAN_OR_EQUAL:
                        case LESS_THAN_OR_EQUAL:
                        case EQUAL:
                            filter = new StringComparePredicate(leftStr2, rightStr, 0);
                            break;
                        default:
                            filter = new StringComparePredicate(leftStr2, rightStr, 1);
                            break;
                    }
                } else {
                    filter = null;
                }
            }
            // rightUnary2 stays null for constant comparisons, so ChainedCondition receives null
            // as its second item in that case.
            return filter != null ? new ChainedCondition(leftUnary, rightUnary2, filter) : null;
        }
    }

    /**
     * Synchronised on the class, so concurrent first calls create only one context; the
     * constructor registers every item before the instance is published.
     */
    public static synchronized ConditionContext getInstance() {
        if (instance == null) {
            instance = new ConditionContext();
        }
        return instance;
    }

    /**
     * Builds a type 0 item read from SlotValueReader under the same id, with SlotFlagSupplier mode
     * 0 as its enabled check. options may be null, in which case formatValue prints the raw
     * number.
     */
    public final Item createEnumItem(int id, String name, String[] options, boolean checkFlagEnabled) {
        Item item = new Item(name, options, new SlotValueReader(this, id), 0);
        item.enabledCheck = new SlotFlagSupplier(this, id, 0);
        return item;
    }

    /**
     * The three-argument constructor makes this a type 2 (double-valued) item; its enabled check
     * uses SlotFlagSupplier mode 2.
     */
    public final Item createSimpleItem(int id, String name) {
        Item item = new Item(name, new SlotValueReader(this, id), 0);
        item.enabledCheck = new SlotFlagSupplier(this, id, 2);
        return item;
    }

    /**
     * Text items are type 3 and read their string from the SlotValueReader; the enabled check uses
     * SlotFlagSupplier mode 1.
     */
    public final Item createTextItem(int id, String name) {
        Item item = new Item(new SlotValueReader(this, id), name);
        item.enabledCheck = new SlotFlagSupplier(this, id, 1);
        return item;
    }

    /**
     * Accepts 1..values.length (1..200), so slot ids are one-based.
     */
    public final boolean isValidId(int id) {
        return id > 0 && id <= this.values.length;
    }

    /**
     * id is a slot number, not the item's registry id, and is not range-checked here. A slot
     * outside 1..200 throws ArrayIndexOutOfBoundsException, so callers should gate it with
     * isValidId.
     */
    public final void updateValue(int id, Item item) {
        if (item == null) {
            return;
        }
        if (item.type == 3) {
            // Text items are stored by their hash code
            String value = item.asStringSource().getString();
            // A null text stores 0.0, the same as an empty string, whose hash is 0; "a" stores
            // 97.0.
            this.values[id - 1] = value == null ? 0.0d : value.hashCode();
            return;
        }
        // A double source, when present, wins over the int source; for type 0 items it is null, so
        // their int value is widened to double.
        DoubleValueSource doubleSource = item.doubleSource;
        if (doubleSource != null) {
            this.values[id - 1] = doubleSource.getDoubleValue();
        } else {
            this.values[id - 1] = item.intSource.getIntValue();
        }
    }

    /**
     * Out-of-range ids read as 0.0, indistinguishable from a slot that actually holds zero.
     */
    public final double getValue(int id) {
        return isValidId(id) ? this.values[id - 1] : 0.0d;
    }

    /**
     * Compiled condition returned by buildFilter; test evaluates it against current values.
     */
    public interface Filter {
        boolean test();
    }

    /**
     * Text view of a value; asStringSource adapts numeric items to this.
     */
    public interface StringSource {
        String getString();
    }

    public interface BooleanSource {
        boolean getBoolean();
    }

    public interface DoubleValueSource {
        double getDoubleValue();
    }

    public interface IntValueSource {
        int getIntValue();
    }

    /**
     * One readable value with its display name, type and optional label table; exactly one of
     * intSource, doubleSource or stringSource is set, matching type.
     */
    public static final class Item {
        /**
         * Set by ItemTable.register; 0 until then.
         */
        public int id;
        /**
         * Each constructor installs a ModeCheck with a constructor-specific mode; the helper
         * factories and the constructor overwrite it for some items.
         */
        public BooleanSupplier enabledCheck;
        /**
         * 0 = int-valued, 2 = double-valued, 3 = text; no constructor produces any other value.
         */
        public final int type;
        public final String name;
        public StringSource stringSource;
        public DoubleValueSource doubleSource;
        /**
         * Set only by the BooleanSource constructor.
         */
        public boolean enumerated;
        /**
         * Display labels indexed by the int value; null entries mean "print the number instead".
         */
        public String[] options;
        public IntValueSource intSource;

        public Item(String name, DoubleValueSource source) {
            this(name, source, 0);
        }

        /**
         * The int argument is not read; it exists so (name, source, 0) resolves to this
         * double-valued overload.
         */
        public Item(String name, DoubleValueSource source, int unused) {
            this.enabledCheck = new ModeCheck(2);
            this.type = 2;
            this.name = name;
            this.doubleSource = source;
        }

        public Item(String name, IntValueSource source) {
            this(name, (String[]) null, source, 0);
        }

        /**
         * The boolean is adapted to an int through MultiTaskRunner, so a label array like
         * {"off","on"} is indexed by that int.
         */
        public Item(String name, String[] options, BooleanSource source) {
            this.enabledCheck = new ModeCheck(1);
            this.type = 0;
            this.enumerated = true;
            this.name = name;
            this.options = options;
            this.intSource = new MultiTaskRunner(source, 7);
        }

        public Item(String name, String[] options, IntValueSource source) {
            this(name, options, source, 0);
        }

        /**
         * Int-valued constructor with ModeCheck(0); the trailing int is not read.
         */
        public Item(String name, String[] options, IntValueSource source, int flag) {
            this.enabledCheck = new ModeCheck(0);
            this.type = 0;
            this.name = name;
            this.intSource = source;
            this.options = options;
        }

        /**
         * Only text items are created here, and their string source must be a SlotValueReader.
         */
        public Item(SlotValueReader slotValueReader, String str) {
            this.enabledCheck = new ModeCheck(3);
            this.type = 3;
            this.name = str;
            this.stringSource = slotValueReader;
        }

        /**
         * Wraps the item as a double operand with mode 2 for int items and 3 for double items;
         * text items throw, so callers must exclude type 3 first.
         */
        public final OperandValue asDoubleSource() {
            if (this.type == 0) {
                return new OperandValue(2, this);
            }
            if (this.type == 2) {
                return new OperandValue(3, this);
            }
            throw new IllegalArgumentException("Invalid operator for double");
        }

        /**
         * Int and double items are rendered through OperandValue modes 0 and 1; text items return
         * their own stringSource.
         */
        public final StringSource asStringSource() {
            if (this.type == 0) {
                return new OperandValue(0, this);
            }
            return this.type == 2 ? new OperandValue(1, this) : this.stringSource;
        }

        /**
         * Delegates to the current enabledCheck, which may have been replaced after construction.
         */
        public final boolean isEnabled() {
            return this.enabledCheck.getAsBoolean();
        }
    }

    /**
     * Two indexes over the same Item objects, kept in step only by register.
     */
    public static final class ItemTable {
        /**
         * SparseArray keeps keys sorted, so registration order (131 before 34, for example) does
         * not affect lookups.
         */
        public final SparseArray<Item> byId = new SparseArray<>();
        /**
         * Registering a second item with an existing name replaces the earlier entry here while
         * both remain in byId.
         */
        public final ArrayMap<String, Item> byName = new ArrayMap<>();

        /**
         * Returns null for unknown or disabled names; otherwise the text, a formatted double or an
         * int optionally replaced by its label.
         */
        public final String formatValue(String name, boolean includeUnit) {
            Item item = this.byName.getOrDefault(name, null);
            if (item == null || !item.isEnabled()) {
                return null;
            }
            if (item.type == 3) {
                return item.asStringSource().getString();
            }
            // Type 2 items have no intSource, so they take this path.
            if (item.intSource == null) {
                double value = item.doubleSource.getDoubleValue();
                AdbHelper adbHelper = AppUtils.adbHelper;
                // Default-locale NumberFormat with grouping off: 12345.678 prints as "12345.678",
                // and 1.23456 rounds to "1.235" because three fraction digits is the default
                // maximum.
                NumberFormat format = NumberFormat.getInstance();
                format.setGroupingUsed(false);
                return format.format(value);
            }
            int val = item.intSource.getIntValue();
            // Labels are used only when requested and the index fits. For the gear item
            // {null,"P","R",...}, 1 gives "P", 0 hits the null label and gives "0", and 9 is past
            // the end and gives "9".
            if (includeUnit) {
                String[] options = item.options;
                if (options != null && val >= 0 && options.length > val) {
                    String unit = options[val];
                    return unit != null ? unit : String.valueOf(val);
                }
            }
            return String.valueOf(val);
        }

        public final Item getById(int id) {
            return this.byId.get(id, null);
        }

        /**
         * Integer.MIN_VALUE signals an unknown name; it cannot collide with a registered id, since
         * every id the constructor registers is positive.
         */
        public final int getIdByName(String name) {
            Item item = this.byName.getOrDefault(name, null);
            return item == null ? Integer.MIN_VALUE : item.id;
        }

        /**
         * Overwrites the item's id, so registering the same Item under two ids leaves it reporting
         * only the last one.
         */
        public final void register(int id, Item item) {
            item.id = id;
            this.byId.put(id, item);
            this.byName.put(item.name, item);
        }
    }
}
