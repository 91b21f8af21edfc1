package com.elreto.diplus.cmd;

import java.util.ArrayList;
import java.util.List;

/**
 * An automation condition: a list of comparisons that all have to hold. Each item compares a
 * vehicle signal (its id) with a literal number or text, or with another signal (the right id).
 */
public class Condition {
    public List<Item> items;

    /** For Gson, so field defaults apply to what the JSON leaves out. */
    public Condition() {
        this.items = new ArrayList<>();
    }

    public Condition(List<Item> items) {
        this.items = items;
    }

    public enum Operator {
        GREATER_THAN(">"),
        GREATER_THAN_OR_EQUAL(">="),
        LESS_THAN("<"),
        LESS_THAN_OR_EQUAL("<="),
        EQUAL("="),
        NOT_EQUAL("!=");

        public final String symbol;

        Operator(String symbol) {
            this.symbol = symbol;
        }
    }

    public static final class Item {
        public int id;
        public Operator op;
        public int rightId = -1;
        public double value;
        public String text;

        public Item() {
        }

        public Item(int id, Operator op, double value) {
            this.id = id;
            this.op = op;
            this.value = value;
        }

        public Item(int id, Operator op, String text) {
            this.id = id;
            this.op = op;
            this.text = text;
        }

        public final int getId() {
            return id;
        }

        /** The left signal id. */
        public final int c() {
            return id;
        }

        public final Operator d() {
            return op;
        }

        /** The right signal id; negative when the right side is the literal. */
        public final int e() {
            return rightId;
        }

        public final double f() {
            return value;
        }

        public final String g() {
            return text;
        }
    }

    /**
     * True when every item builds a filter in the context and the filter passes; an item the
     * context cannot turn into a filter makes the whole condition false.
     */
    public final boolean test(ConditionContext context) {
        if (items == null || items.isEmpty()) {
            return false;
        }
        for (Item item : items) {
            ConditionContext.Filter filter = context.buildFilter(item);
            if (filter == null || !filter.test()) {
                return false;
            }
        }
        return true;
    }

    /** The ids of the signals the items read, left and right (slot references excluded). */
    public final ArrayList<Integer> signalIds() {
        ArrayList<Integer> ids = new ArrayList<>();
        if (items != null) {
            items.forEach(new ConditionItemConsumer(ids, 1));
        }
        return ids;
    }

    /** Keeps the items that read a signal (a non-negative id). */
    public static void collectItem(ArrayList list, Item item) {
        if (item.id >= 0) {
            list.add(item);
        }
    }

    /** Appends one item as "name op value", separated from the text before by sep. */
    public static void appendItem(StringBuilder sb, String sep, Item item) {
        if (sb.length() > 0) {
            sb.append(sep);
        }
        ConditionContext.Item left = item.id < 0 ? null : ConditionContext.getInstance().items.getById(item.id);
        sb.append(left != null ? left.name : item.id < 0 ? "变量" + (-item.id) : String.valueOf(item.id));
        sb.append(item.op != null ? item.op.symbol : "?");
        if (item.rightId >= 0) {
            ConditionContext.Item right = ConditionContext.getInstance().items.getById(item.rightId);
            sb.append(right != null ? right.name : String.valueOf(item.rightId));
        } else if (item.text != null) {
            sb.append(item.text);
        } else {
            sb.append(item.value == (long) item.value ? String.valueOf((long) item.value) : String.valueOf(item.value));
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (items != null) {
            for (Item item : items) {
                appendItem(sb, " 且 ", item);
            }
        }
        return sb.toString();
    }
}
