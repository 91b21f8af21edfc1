package app.theme.editor;

import android.view.View;
import android.widget.AdapterView;

import java.util.function.IntConsumer;

/** 将下拉框选中的位置转交给 IntConsumer。 */
public final class TouchListener implements AdapterView.OnItemSelectedListener { public final IntConsumer consumer; public TouchListener(PreviewStateIntConsumer c){consumer=c;} @Override public final void onItemSelected(AdapterView<?> p, View v, int pos, long id){consumer.accept(pos);} @Override public final void onNothingSelected(AdapterView<?> p){} }
