/*
 * Runs a full-screen theme editor dialog whose editing state lives in a KzbEditorModel fetched in
 * onCreate. The preview, the component tree and a property panel are kept in step with that model.
 * refreshUi is the central step: it syncs the preview with the model's document and resets the
 * preview's interaction state when the document changes. It rebuilds the tree for a new document,
 * then recreates every geometry, appearance and text widget before populateProperties fills them
 * from the selected component. Tree and element clicks go through selectElement, which stores the
 * component's index in model.revision and calls refreshUi again. Widget references and field lists
 * are rebuilt on each refresh and dropped in onDestroyView, so they are only meaningful while
 * binding is non-null.
 */
package com.elreto.diplus.ui.theme;

import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.radiobutton.MaterialRadioButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.elreto.diplus.R;
import com.elreto.diplus.activity.ResultConsumer;
import com.elreto.diplus.databinding.DialogKzbThemeEditorBinding;
import com.elreto.diplus.display.theme.DiPlusTheme;
import com.elreto.diplus.display.theme.FontCache;
import com.elreto.diplus.display.theme.KzbGeometry;
import com.elreto.diplus.display.theme.LayerGrouping;
import com.elreto.diplus.display.theme.LayoutBounds;
import com.elreto.diplus.display.theme.LayoutMatrices;
import com.elreto.diplus.display.theme.NodeLayout;
import com.elreto.diplus.display.theme.NodeTree;
import com.elreto.diplus.display.theme.ThemeBuilder2;
import com.elreto.diplus.display.theme.ThemeOverrides;
import com.elreto.diplus.ui.modern.setting.DialogShowListener;

import app.calverel.DispatchConsumer;
import app.theme.editor.AsyncAssetCache;
import app.theme.editor.ColorPickerView;
import app.theme.editor.EditorDeferredTask;
import app.theme.editor.EditorTaskRunner;
import app.theme.editor.FloatingPanel;
import app.theme.editor.FontSelectListener;
import app.theme.editor.ImagePickListener;
import app.theme.editor.LayerSearch;
import app.theme.editor.MapRegionConsumer;
import app.theme.editor.MenuClickListener;
import app.theme.editor.NightModeSelectListener;
import app.theme.editor.EditorActionDispatcher;
import app.theme.editor.LayerPickTask;
import app.theme.editor.PreviewCanvasView;
import app.theme.editor.PreviewValueSupplier;
import app.theme.editor.SelectedIndexListener;
import app.theme.editor.ThemeEditorClickListener;
import app.theme.editor.ThemeEditorConsumer;
import app.theme.editor.ThemeEditorFunction;
import app.theme.editor.ThemeFileBrowser;
import app.theme.editor.ThemeListView;
import app.theme.editor.ThemeSwitchListener;
import app.layout.LayoutChangeListener;
import observer.ScopeClickListener;
import app.support.LazySupplier;
import app.support.ThemeItemFilter;
import app.support.ValueSupplier;
import app.util.DeviceFeatures;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;

/**
 * 主题编辑器界面入口，负责主题加载、预览与图层调整等主流程。
 */
public final class KzbEditorDialogFragment extends DialogFragment
		implements KzbPreviewView.EditorHost {
	/**
	 * Scope value 0; onCreate also falls back to 0 for backgroundScope when nothing was saved or
	 * the saved value was 1.
	 */
	public static final int DEFAULT_SCOPE = 0;
	/**
	 * Keyed by the string resource id used as a field's label, such as R.string.theme_x.
	 * populateProperties and setFieldValue find inputs by label. addGeometryRow and addTextField
	 * fill the map, and refreshUi clears it, so lookups such as get(R.string.theme_color) rely on
	 * refreshUi having run addTextField for that label.
	 */
	public final LinkedHashMap<Integer, TextInputEditText> fieldInputs = new LinkedHashMap<>();
	/**
	 * Every stepper row built by refreshUi for the current selection. They are enabled or disabled
	 * together, stopped and unfocused by clearFieldFocus, and disabled before the list is emptied.
	 */
	public final ArrayList<NumberStepperView> editableFields = new ArrayList<>();
	/**
	 * Subset of editableFields holding the absolute X and Y rows. They are enabled only when the
	 * selected node has both a layout position and an inverse matrix.
	 */
	public final ArrayList<NumberStepperView> absoluteFields = new ArrayList<>();
	/**
	 * Obtained from ViewModelProvider(this) in onCreate, so it is set before onCreateView reads
	 * model.mapRegion and it outlives view recreation.
	 */
	public KzbEditorModel model;
	public DialogKzbThemeEditorBinding binding;
	public ThemeListView treeView;
	/**
	 * Built from the document's component index when a new document is seen in refreshUi. It is
	 * null when there is no document and after onDestroyView.
	 */
	public NodeTree selectionTree;
	/**
	 * The document that selectionTree was built from. refreshUi compares it by reference with
	 * model.document to decide whether to rebuild the tree.
	 */
	public DiPlusTheme themeDocument;
	public PreviewCanvasView overlayView;
	public FloatingPanel canvasController;
	public ColorPickerView colorPicker;
	public MaterialCheckBox visibleCheckBox;
	public MaterialCheckBox hideProjectionCheckBox;
	public TextView warningLabel, componentPlaneLabel, nativeNoteLabel;
	public MaterialButton applyButton, imagesButton, lockButton;
	/**
	 * Holds only the most recently shown chooser or map dialog. Each new one overwrites it, and
	 * onDestroyView dismisses whatever is held.
	 */
	public AlertDialog activeDialog;
	public String backgroundPath;
	/**
	 * Component that the next font import applies to. importFont clears it before opening the
	 * browser and does nothing while it is null.
	 */
	public DiPlusTheme.ThemeComponent pendingFontTarget;
	/**
	 * Survives recreation through onSaveInstanceState, except that onCreate turns a restored 1
	 * back into 0.
	 */
	public int backgroundScope;
	/**
	 * Index of the appearance spinner: 0 reads the component's own values, 1 reads
	 * appearanceImage1 (day) and 2 reads appearanceImage2 (night). A null override or a null
	 * override value falls back to the component's value.
	 */
	public int appearanceMode;
	/**
	 * Selected position of the step spinner (fine, normal, fast). It starts at 1 and is reapplied
	 * each time refreshUi recreates the spinner.
	 */
	public int stepIndex = 1;
	/**
	 * True only while populateProperties writes model values into the widgets, and reset to false
	 * at its end.
	 */
	public boolean updatingFields;
	/**
	 * Copy of the tree search text, used as the tree filter. Callers clear the box only when this
	 * is non-empty, which avoids an extra text change and list refresh.
	 */
	public String searchText = "";

	/**
	 * The launchers are field initializers, so they are registered while the fragment is
	 * constructed, before it is created, as the Activity Result API requires. Each one gets its
	 * own EditorActionDispatcher index, 0 to 4, in the order background, font, image, file, map.
	 */
	public final ActivityResultLauncher<String> backgroundPermissionLauncher =
			registerForActivityResult(new ActivityResultContracts.RequestPermission(), new EditorActionDispatcher(this, 0));
	public final ActivityResultLauncher<String> fontPermissionLauncher =
			registerForActivityResult(new ActivityResultContracts.RequestPermission(), new EditorActionDispatcher(this, 1));
	public final ActivityResultLauncher<String> imagePermissionLauncher =
			registerForActivityResult(new ActivityResultContracts.RequestPermission(), new EditorActionDispatcher(this, 2));
	public final ActivityResultLauncher<String> filePermissionLauncher =
			registerForActivityResult(new ActivityResultContracts.RequestPermission(), new EditorActionDispatcher(this, 3));
	public final ActivityResultLauncher<String> mapPermissionLauncher =
			registerForActivityResult(new ActivityResultContracts.RequestPermission(), new EditorActionDispatcher(this, 4));

	// 由选中组件重新装载预览画布与属性面板
	public final void selectElement(DiPlusTheme.ThemeComponent component) {
		binding.preview.setBoxSelecting(false);
		if (!searchText.isEmpty()) {
			binding.treeSearch.setText("");
		}
		binding.preview.setMapEditing(false);
		binding.mapRegion.setText(R.string.theme_map_region);
		binding.preview.setSelectedLayer(null);
		// A component not in the list gives -1. getSelectedElement clamps that to 0, so the first
		// component would become selected.
		model.revision = model.document.components.indexOf(component);
		refreshUi();
		FloatingPanel panel = canvasController;
		panel.binding.propertyPanel.setVisibility(View.VISIBLE);
		// Docking happens only when the panel is not already docked, so a panel placed by the user
		// stays where it is.
		if (!panel.docked) {
			panel.dockRight();
		}
	}

	/**
	 * Builds the tree label for a node. Without a component it is the last path segment, so
	 * "root/Speed/Label" gives "Label". With a component in a recognised group it is the group
	 * name, " · ", then the component name. Suffixes are added in this order: spatial for a locked
	 * component, tree_hidden when the preview does not render the node, and tree_locked when
	 * isHiddenNode reports it.
	 */
	public final String describeNode(NodeTree.NodeWrapper node2) {
		String label;
		if (node2.source == null) {
			//没有组件，取路径最后一段
			label = node2.node.path.substring(node2.node.path.lastIndexOf('/') + 1);
		} else if (!node2.source.group.equals("other") && !node2.source.group.equals("unparsed")) {
			//有已识别分组，前面加上分组名
			label = getComponentName(node2.source.group) + " · " + node2.source.name;
		} else {
			label = node2.source.name;
		}

		if (node2.source != null && node2.source.locked) {
			label += " · " + getString(R.string.theme_spatial);
		}
		if (!binding.preview.isRenderedNode(node2.node)) {
			label += " · " + getString(R.string.theme_tree_hidden);
		}
		if (binding.preview.isHiddenNode(node2.node)) {
			label += " · " + getString(R.string.theme_tree_locked);
		}
		return label;
	}

	/**
	 * 显示框选数量或当前选中节点的描述
	 */
	public final void updateSelectionStatus() {
		CharSequence description;
		if (binding != null && binding.preview.boxSelecting) {//框选模式下显示已选数量
			int n = binding.preview.selectionCount();
			binding.selectionStatus.setText(n == 0 ? getString(R.string.theme_box_select_hint) :
					getString(R.string.theme_box_select_count, n));
			description = binding.selectionStatus.getText();
		} else {//没有界面、树或选中节点时不更新
			// Outside box mode the previous status text is left unchanged whenever there is no
			// view, tree or selected node.
			if (binding == null || selectionTree == null || selectionTree.selected == null) return;
			String label = describeNode(selectionTree.selected);
			// A locked component gets the "unavailable" suffix on top of the spatial suffix
			// already added by describeNode.
			if (selectionTree.selected.source != null && selectionTree.selected.source.locked) {
				label += " · " + getString(R.string.theme_selection_unavailable);
			}
			binding.selectionStatus.setText(label);
			// In this branch the content description is the full node path rather than the
			// shortened visible label.
			description = selectionTree.selected.node.path;
		}
		binding.selectionStatus.setContentDescription(description);
	}

	/**
	 * 根据元素组名称或自定义名称返回对应的国际化文本标签
	 *
	 * @param element 需要描述的主题组件
	 * @return 组件的本地化描述字符串
	 */
	public final String describeElement(DiPlusTheme.ThemeComponent element) {
		String prefix = element.group.equals("other") ? element.name :
				getComponentName(element.group);
		// componentKind returns 0 for ordinary components. Non-zero kinds replace the prefix with
		// a native label, but only for unlocked components.
		int nativeKind=DeviceFeatures.componentKind(element.nodePath);
		if (!element.locked && nativeKind != 0) {
			// Kind 1 gives information, 2 vehicle, 4 large assistance and 5 small assistance. Any
			// other non-zero kind, such as 3, gives generic assistance.
			prefix = getString(nativeKind == 1 ? R.string.theme_native_information :
					nativeKind == 2 ? R.string.theme_native_vehicle :
							nativeKind == 4 ? R.string.theme_native_assistance_large :
									nativeKind == 5 ? R.string.theme_native_assistance_small :
									R.string.theme_native_assistance);
		}
		// For group "other" the name is already the prefix, so it is not appended a second time.
		if (element.hasSignals && !element.group.equals("other"))
			prefix += " · " + element.name;
		// Only the first matching prefab marker adds a style suffix, tested in the order Fashion,
		// Classic, ACC.
		if (element.prefab.contains("Indicator_Fashion"))
			prefix += " · " + getString(R.string.theme_style_one);
		else if (element.prefab.contains("Indicator_Classic"))
			prefix += " · " + getString(R.string.theme_style_nine);
		else if (element.prefab.contains("Indicator_ACC"))
			prefix += " · " + getString(R.string.theme_cruise);
		return prefix
				+ (element.locked ? " · " + getString(R.string.theme_spatial) : "")
				+ " · " + getString(R.string.theme_bindings, element.signalCount);
	}

	/**
	 * Builds the map-region form in code. There are four integer fields, for x, y, width and
	 * height, taken from mapRegion indices 0 to 3. A fit/crop radio group is preselected from
	 * model.orientation. A fullscreen button is also added. The button listeners are null here;
	 * the fields, radio group and dialog go to a MapRegionConsumer, which a DialogShowListener
	 * receives as the dialog's show listener.
	 */
	public final void showMapRegionDialog() {
		LinearLayout form = new LinearLayout(requireContext());
		form.setOrientation(LinearLayout.VERTICAL);
		form.setPadding(dp(20), 0, dp(20), 0);
		TextView note = new TextView(requireContext());
		note.setText(R.string.theme_map_region_note);
		form.addView(note);
		// A copy is used, so filling the form never touches the model's array.
		int[] values = model.mapRegion.clone();
		int[] labels = {
				R.string.theme_map_x, R.string.theme_map_y,
				R.string.theme_map_width, R.string.theme_map_height
		};
		TextInputEditText[] fields = new TextInputEditText[labels.length];
		for (int i = 0; i < labels.length; i++) {
			TextInputLayout layout = new TextInputLayout(requireContext(), null,
					com.google.android.material.R.attr.textInputOutlinedStyle);
			layout.setHint(labels[i]);
			fields[i] = new TextInputEditText(layout.getContext());
			fields[i].setSingleLine(true);
			// TYPE_CLASS_NUMBER without the signed flag gives a keyboard for non-negative
			// integers.
			fields[i].setInputType(InputType.TYPE_CLASS_NUMBER);
			fields[i].setText(Integer.toString(values[i]));
			layout.addView(fields[i]);
			form.addView(layout);
		}
		RadioGroup orientation = new RadioGroup(requireContext());
		int[] modes = {R.string.theme_map_fit, R.string.theme_map_crop};
		for (int i = 0; i < modes.length; i++) {
			MaterialRadioButton item = new MaterialRadioButton(requireContext());
			// RadioGroup.check works by id, and views created in code have none until one is
			// generated.
			item.setId(View.generateViewId());
			item.setText(modes[i]);
			orientation.addView(item);
			// The button whose index equals model.orientation is checked, 0 for fit and 1 for
			// crop. Any other value leaves both unchecked.
			if (i == model.orientation) orientation.check(item.getId());
		}
		form.addView(orientation);
		MaterialButton full = new MaterialButton(requireContext());
		full.setText(R.string.theme_map_fullscreen);
		form.addView(full);
		full.setOnClickListener(new androidx.navigation.b(fields, 14));
		// The scroll view lets the form fit a short dialog.
		ScrollView scroll = new ScrollView(requireContext());
		scroll.addView(form);
		AlertDialog dialog = new MaterialAlertDialogBuilder(requireContext())
				.setTitle(R.string.theme_map_region).setView(scroll)
				.setPositiveButton(android.R.string.ok, null)
				.setNeutralButton(R.string.theme_map_drag, null)
				.setNegativeButton(android.R.string.cancel, null).create();
		activeDialog = dialog;
		MapRegionConsumer consumer = new MapRegionConsumer(this, fields, orientation, dialog);
		dialog.setOnShowListener(new DialogShowListener(dialog, consumer));
		dialog.show();
	}

	/**
	 * Copies the selected component into the widgets refreshUi just built, and returns early when
	 * there is no selection or no fields. It also sets the mirror warning and the enabled state of
	 * every control. Enabling ends with the font and color fields and the color picker, which the
	 * blanket loops would otherwise overwrite.
	 */
	public final void populateProperties() {
		DiPlusTheme.ThemeComponent component = getSelectedElement();
		if (component == null || fieldInputs.isEmpty()) return;
		updatingFields = true;
		ThemeOverrides.Override visibleAppearance = appearanceMode == 0 ? null
				: appearanceMode == 1 ? component.appearanceImage1 : component.appearanceImage2;
		// The override's visible flag wins only when the override exists and sets the flag.
		// Otherwise the component's own flag is shown.
		visibleCheckBox.setChecked(visibleAppearance != null && visibleAppearance.visible != null
				? visibleAppearance.visible : component.visible);
		LinkedHashSet<String> mirrored = new LinkedHashSet<>();
		// Scans each layout node of this component and walks up its ancestors, not the node
		// itself. Both transform properties are read with defaults (1,1,0,0,0), so a missing
		// property counts as unmirrored.
		for (ThemeBuilder2.ViewNode node : model.document.getComponentIndex().nodes) {
			if (!node.instanceKey.equals(component.key)) continue;
			// 只检查父节点链上的镜像变换
			for (ThemeBuilder2.ViewNode target = node.parent; target != null; target = target.parent) for (String name :
					new String[]{"Node2D.LayoutTransformation", "Node2D.RenderTransformation"}) {
				float[] parameters = target.getFloats(name, 1, 1, 0, 0, 0);
				// A negative first or second parameter marks an X or Y mirror. A parent "a/b" with
				// (-1,1,0,0,0) gives "<mirror x> · a/b", and both negative gives "<x> / <y> ·
				// a/b". The LinkedHashSet keeps the order of discovery and drops a parent reached
				// through several nodes.
				if (parameters.length == 5 && (parameters[0] < 0 || parameters[1] < 0)) mirrored.add(
						((parameters[0] < 0 ? getString(R.string.theme_mirror_x) : "")
								+ (parameters[0] < 0 && parameters[1] < 0 ? " / " : "")
								+ (parameters[1] < 0 ? getString(R.string.theme_mirror_y) : ""))
								+ " · " + target.path);
			}
		}
		String warning = String.join("\n", mirrored);
		warningLabel.setText(getString(R.string.theme_mirror_parent, warning));
		// The label is hidden when no mirrored parent was found; its text is still set from the
		// empty join.
		warningLabel.setVisibility(warning.isEmpty() ? View.GONE : View.VISIBLE);
		setFieldValue(R.string.theme_x, component.translateX);
		setFieldValue(R.string.theme_y, component.translateY);
		setFieldValue(R.string.theme_sx, component.scaleX);
		setFieldValue(R.string.theme_sy, component.skewY);
		setFieldValue(R.string.theme_rotation, component.skewX);
		setFieldValue(R.string.theme_font, component.fontSize);
		ThemeOverrides.Override colorAppearance = appearanceMode == 0 ? null
				: appearanceMode == 1 ? component.appearanceImage1 : component.appearanceImage2;
		// %08X pads to eight hex digits and prints negative ints unsigned, so an opaque green
		// -16711936 appears as #FF00FF00.
		fieldInputs.get(R.string.theme_color).setText(String.format(Locale.ROOT, "#%08X",
				colorAppearance != null && colorAppearance.fontColor != null
						? colorAppearance.fontColor : component.fontColor));
		// Components without text get a sample by group: "-10" for power, "16" for speed, "80" for
		// speedLimit and accSpeed, and empty for all others.
		fieldInputs.get(R.string.theme_sample).setText(!component.text.isEmpty() ? component.text
				: switch (component.group) {
			case "power" -> "-10"; case "speed" -> "16"; case "speedLimit", "accSpeed" -> "80"; default -> "";
		});
		// Editing needs an idle model and an unlocked component. A selected node must also not be
		// reported hidden by the preview.
		boolean editable = !model.busy && !component.locked && (selectionTree.selected == null
				|| !binding.preview.isHiddenNode(selectionTree.selected.node));
		// The projection checkbox appears only for native components, kind non-zero.
		hideProjectionCheckBox.setVisibility(DeviceFeatures.componentKind(component.nodePath) == 0 ? View.GONE : View.VISIBLE);
		hideProjectionCheckBox.setChecked(component.adasHidden);
		hideProjectionCheckBox.setEnabled(editable);
		nativeNoteLabel.setVisibility(component.locked
				|| DeviceFeatures.componentKind(component.nodePath) == 0 ? View.GONE : View.VISIBLE);
		imagesButton.setEnabled(editable);
		componentPlaneLabel.setText(getString(R.string.theme_component_plane,
				getString(LayerSearch.layerLabelIds[LayerGrouping.groupOf(component.nodePath)])));
		// Visibility can be toggled only for kinds below 4, so large and small assistance
		// components keep their visibility.
		visibleCheckBox.setEnabled(editable && DeviceFeatures.componentKind(component.nodePath) < 4);
		applyButton.setEnabled(editable);
		for (TextInputEditText field : fieldInputs.values()) field.setEnabled(editable);
		for (NumberStepperView field : editableFields) field.setEnabled(editable);
		boolean absoluteAvailable = false;
		// Uses the same test as refreshUi's "absolute unavailable" note. refreshIfChanged runs
		// first so the position and inverse come from the current layout.
		if (editable && selectionTree.selected != null) {
			KzbPreviewView preview = binding.preview;
			ThemeBuilder2.ViewNode node = selectionTree.selected.node;
			float[] transform = null;
			if (preview.document != null) {
				preview.refreshIfChanged();
				transform = LayoutMatrices.getPosition(preview.nodeLayout, node);
			}
			absoluteAvailable = transform != null
					&& LayoutMatrices.getInverseMatrix(preview.nodeLayout, node) != null;
		}
		for (NumberStepperView field : absoluteFields) field.setEnabled(absoluteAvailable);
		// Steppers re-read their values from their suppliers here, after the text inputs were
		// filled above.
		refreshFieldStates();
		// Font size, color and the picker apply only to text-edited components. Setting them after
		// the loops keeps them off otherwise.
		fieldInputs.get(R.string.theme_font).setEnabled(component.textEdited && editable);
		fieldInputs.get(R.string.theme_color).setEnabled(component.textEdited && editable);
		colorPicker.setEnabled(component.textEdited && editable);
		updatingFields = false;
	}

	@Override
	public @Nullable View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
	                                   @Nullable Bundle savedInstanceState) {
		// Sets up the view once per view creation. It inflates the layout, hands the preview a
		// copy of mapRegion, and creates the floating panel and selection overlay. It then wires
		// every control to a listener carrying this fragment and a per-control action number,
		// builds the tree view, and runs refreshUi.
		binding = DialogKzbThemeEditorBinding.inflate(inflater, container, false);
		//初始化窗口数据
		binding.preview.setMapBounds(model.mapRegion.clone());
		canvasController = new FloatingPanel(binding);
		overlayView = new PreviewCanvasView(requireContext(), binding.preview);
		// -1 and -1 are MATCH_PARENT for width and height.
		binding.selectionPreviewHost.addView(overlayView, new ViewGroup.LayoutParams(-1, -1));
		binding.preview.setSelectionRedraw(new EditorDeferredTask(this, 0));
		binding.propertyBack.setOnClickListener(new ThemeEditorClickListener(this,10));
		binding.isolateSelection.setOnCheckedChangeListener(new ThemeSwitchListener(this,3));
		binding.showProperties.setOnClickListener(new ThemeEditorClickListener(this,17));
		binding.canvasToolbar.addOnLayoutChangeListener(new LayoutChangeListener(this,2));
		treeView = new ThemeListView(requireContext(), new ThemeEditorConsumer(this,0),new ThemeEditorFunction(this,0));
		binding.treeHost.addView(treeView, new ViewGroup.LayoutParams(-1, -1));
		// Each text change updates searchText and the tree filter and refreshes the list
		// immediately. The other two callbacks are not used.
		binding.treeSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence text, int start, int before, int count) {
				searchText = text.toString();
				treeView.filter = searchText;
				treeView.refreshList(false);
			}

			@Override
			public void afterTextChanged(Editable editable) {
			}

			@Override
			public void beforeTextChanged(CharSequence text, int start, int count, int after) {
			}
		});
		binding.zoomIn.setOnClickListener(new ThemeEditorClickListener(this,18));
		binding.zoomOut.setOnClickListener(new ThemeEditorClickListener(this,19));
		binding.zoomFit.setOnClickListener(new ThemeEditorClickListener(this,20));
		binding.panCanvas.setOnClickListener(new ThemeEditorClickListener(this,0));
		binding.boxSelect.setOnClickListener(new ThemeEditorClickListener(this,1));
		binding.previewMore.setOnClickListener(new ThemeEditorClickListener(this,2));
		binding.mapRegion.setOnClickListener(new ThemeEditorClickListener(this,3));
		binding.loadTheme.setOnClickListener(new ThemeEditorClickListener(this,4));
		binding.saveTheme.setOnClickListener(new ThemeEditorClickListener(this,5));
		binding.images.setOnClickListener(new ThemeEditorClickListener(this,6));
		binding.cancelUpload.setOnClickListener(new ThemeEditorClickListener(this,7));
		binding.undo.setOnClickListener(new ThemeEditorClickListener(this,8));
		binding.redo.setOnClickListener(new ThemeEditorClickListener(this,9));
		binding.layers.setOnClickListener(new ThemeEditorClickListener(this,11));
		binding.dayNight.setOnClickListener(new ThemeEditorClickListener(this,12));
		binding.previewData.setOnClickListener(new ThemeEditorClickListener(this,13));
		binding.nativeRegions.setOnClickListener(new ThemeEditorClickListener(this,14));
		binding.mapPreview.setOnCheckedChangeListener(new ThemeSwitchListener(this,0));
		binding.hiddenData.setOnCheckedChangeListener(new ThemeSwitchListener(this,1));
		binding.allIcons.setOnCheckedChangeListener(new ThemeSwitchListener(this,2));
		binding.background.setOnClickListener(new ThemeEditorClickListener(this,15));
		binding.close.setOnClickListener(new ThemeEditorClickListener(this,16));
		// Runs last because refreshUi uses treeView and the bindings wired above.
		refreshUi();
		return binding.getRoot();
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Observing with the view's lifecycle owner detaches the observer when the view is
		// destroyed and re-registers it on the next view.
		model.revisionLive.observe(getViewLifecycleOwner(),
				new ScopeClickListener(this,1));
		// The dirty flag lives in the model, so the theme directory is loaded only on the first
		// view creation and not after rotation. base.kzb is preferred to standalone.dizb. When
		// neither file exists nothing loads, but the flag stays set.
		if (!model.dirty) {
			model.dirty = true;
			if (new File(model.themeDir, "base.kzb").isFile()) model.runTask(
					new EditorTaskRunner(model,1), 0, R.string.theme_failed);
			else if (new File(model.themeDir, "standalone.dizb").isFile()) model.runTask(
					new EditorTaskRunner(model,0),
					R.string.theme_local_no_template, R.string.theme_failed);
		}
	}

	/**
	 * Mirrors the preview's box-select, pan and map-editing flags into the toggle buttons' checked
	 * state and labels, then refreshes the status line. It returns when there is no view.
	 */
	public final void refreshToggles() {
		if (binding == null) return;
		binding.boxSelect.setChecked(binding.preview.boxSelecting);
		binding.boxSelect.setText(binding.preview.boxSelecting
				? R.string.theme_box_select_done : R.string.theme_box_select);
		binding.panCanvas.setChecked(binding.preview.canvasPanning);
		binding.panCanvas.setText(binding.preview.canvasPanning
				? R.string.theme_pan_done : R.string.theme_pan_canvas);
		binding.mapRegion.setText(binding.preview.mapEditing
				? R.string.theme_map_done : R.string.theme_map_region);
		updateSelectionStatus();
	}

	public final void chooseBackground() {
		// backgroundScope is read before the checks and handed to the consumer, so the result is
		// tied to the scope at the moment of opening.
		int scope = backgroundScope;
		if (!isAdded() || binding == null) return;
		ResultConsumer callback = new ResultConsumer(scope,2,this);
		var dialog = new ThemeFileBrowser(requireContext(), callback,
				new ThemeItemFilter(20),
				R.string.theme_background_choose,
				R.string.theme_background_file_help);
		dialog.show();
		activeDialog = dialog.dialog;
	}

	public final void importFont() {
		// The target is taken and cleared before the browser opens, so a repeated call without a
		// new target does nothing.
		if (!isAdded() || binding == null || pendingFontTarget == null) return;
		var target = pendingFontTarget;
		pendingFontTarget = null;
		DispatchConsumer callback = new DispatchConsumer(9,this, target);
		ThemeFileBrowser dialog = new ThemeFileBrowser(requireContext(), callback,
				new ThemeItemFilter(19),
				R.string.theme_font_import, R.string.theme_font_help);
		dialog.show();
		activeDialog = dialog.dialog;
	}

	public final void chooseBackgroundFile() {
		// Same filter and texts as chooseBackground. The callback carries the captured
		// backgroundPath instead of a scope.
		String path=backgroundPath;
		if (!isAdded() || binding == null) return;
		DispatchConsumer callback = new DispatchConsumer(8,this,path);
		ThemeFileBrowser dialog = new ThemeFileBrowser(requireContext(), callback,
				new ThemeItemFilter(20),
				R.string.theme_background_choose, R.string.theme_background_file_help);
		dialog.show();
		activeDialog = dialog.dialog;
	}

	public final void importTheme() {
		if (!isAdded() || binding == null) return;
		ThemeEditorConsumer callback = new ThemeEditorConsumer(this,3);
		ThemeFileBrowser dialog = new ThemeFileBrowser(requireContext(), callback,
				new ThemeItemFilter(21),
				R.string.theme_import, R.string.theme_file_help);
		dialog.show();
		activeDialog = dialog.dialog;
	}

	public final void importImages() {
		if (!isAdded() || binding == null) return;
		ThemeEditorConsumer callback = new ThemeEditorConsumer(this,2);
		ThemeFileBrowser dialog = new ThemeFileBrowser(requireContext(), callback,
				new ThemeItemFilter(18),
				R.string.theme_images, R.string.theme_replacement_file_help);
		dialog.show();
		activeDialog = dialog.dialog;
	}

	/**
	 * Rebuilds the whole editor UI from the model, and returns when there is no view. It enables
	 * controls for the busy and document state, composes the status line, and syncs the preview's
	 * document, caches and selection. It then removes every generated widget and, when ready,
	 * rebuilds the tree, breadcrumbs, geometry rows, appearance row, property widgets and text
	 * fields before populateProperties fills them.
	 */
	public final void refreshUi() {
		if (binding == null) return;
		//初始化数据
		binding.preview.setMapBounds(model.mapRegion);
		binding.preview.setMapMode(model.orientation);
		// "Ready" means a document is loaded and no task is running. Most editing controls below
		// depend on it.
		boolean ready = model.document != null && !model.busy;
		//按状态启用按钮
		binding.loadTheme.setEnabled(!model.busy);
		binding.saveTheme.setEnabled(model.hasTheme() && !model.busy);
		binding.images.setEnabled(ready);
		//有上传任务时显示取消上传按钮
		binding.cancelUpload.setVisibility(model.upload != null ? View.VISIBLE : View.GONE);
		// The cancel button is visible while an upload exists but disabled while it is actively
		// uploading.
		binding.cancelUpload.setEnabled(!(model.upload != null && model.upload.uploading));
		//撤销与重做
		binding.undo.setEnabled(ready && !model.undoStack.isEmpty());
		binding.redo.setEnabled(ready && !model.redoStack.isEmpty());
		binding.background.setEnabled(ready);
		binding.mapPreview.setEnabled(ready);
		binding.hiddenData.setEnabled(ready);
		binding.mapRegion.setEnabled(ready);
		binding.nativeRegions.setEnabled(ready);
		binding.layers.setEnabled(ready);
		binding.previewData.setEnabled(ready);
		binding.allIcons.setEnabled(ready);
		binding.showProperties.setEnabled(ready && getSelectedElement() != null);
		binding.isolateSelection.setEnabled(
				ready && getSelectedElement() != null && !getSelectedElement().locked);
		binding.close.setEnabled(!model.busy);
		// While busy the dialog cannot be dismissed by back or an outside tap, matching the
		// disabled close button.
		setCancelable(!model.busy);
		binding.preview.setEnabled(ready);

		//状态栏文字
		String message = model.statusResId == 0 ?
				model.document == null ? getString(R.string.theme_empty) :
						getString(R.string.theme_ready, model.document.components.size(),
								model.document.listImageNames().size(),
								model.document.components.stream()
										.filter(new ThemeItemFilter(17)).count())
				: getString(model.statusResId);

		if (model.statusResId == R.string.theme_exported)
			message += " " + model.themeTitle;//主题已导出时附上标题

		if (!model.busy && !model.fontSummary.isEmpty())//缺失字体
			message += " · " + getString(R.string.theme_font_missing, model.fontSummary);

		if (model.document != null && !model.document.unparsedNames.isEmpty())//文档有未能解析的结构
			message += " · " + getString(R.string.theme_partial);

		binding.status.setText(message);

		//同步预览视图的文档与选中组件
		KzbPreviewView preview = binding.preview;
		DiPlusTheme document = model.document;
		DiPlusTheme.ThemeComponent selected = getSelectedElement();
		DiPlusTheme shownDocument = preview.document;
		// The preview is resynced when it shows a different document, or the same document at a
		// different revision than its structureVersion. Only a different document also resets the
		// preview's locks, selection, drag and box-select state.
		if (shownDocument != document || document != null && preview.structureVersion != document.revision) {
			if (shownDocument == document) {
				preview.overlay = null;
			}
			if (preview.document != document) {
				preview.lockedKeys.clear();
				preview.selectedNode = null;
				preview.dragging = false;
				preview.boxSelecting = false;
				preview.selectedComponent = null;
				preview.dragStarted = false;
				preview.dragMoved = false;
				preview.boxStartedOutside = false;
				preview.movingSelection = false;
				preview.selectionMover = null;
			}
			preview.overlay = null;
			// The old image cache is closed before being replaced. No cache is created while there
			// is no document.
			AsyncAssetCache cache = preview.imageCache;
			if (cache != null) {
				cache.close();
			}
			preview.document = document;
			preview.imageCache = document == null ? null : new AsyncAssetCache(document, new LayerPickTask(preview, 1));
			ThemeBuilder2 layout = document == null ? null : document.getComponentIndex();
			preview.layout = layout;
			if (layout != null) {
				// The new layout picks up the preview's current icon and hidden-name
				// settings and its simulated car state, so toggles survive a rebuild.
				// The hidden-data flag and data filter stay on the preview itself.
				layout.nightMode = preview.allIcons;
				layout.hiddenNames.addAll(preview.previewIds);
				layout.vehicleState = preview.previewState;
			}
			// A revision of 0 is stored when there is no document. A later document compares its
			// own revision against it.
			preview.structureVersion = document == null ? 0 : document.revision;
			ThemeBuilder2 builtLayout = preview.layout;
			preview.nodeLayout = builtLayout == null ? null : new NodeLayout(builtLayout, new KzbPreviewTextMeasurer(preview));
			preview.needsRebuild = true;
		}
		// A previously selected preview node survives only when it belongs to the selected
		// component and still exists in the current layout. Otherwise it and the overlay are
		// cleared.
		ThemeBuilder2.ViewNode previewNode = preview.selectedNode;
		if (previewNode != null) {
			if (previewNode.binding == selected) {
				ThemeBuilder2 layout = preview.layout;
				if (layout == null || !layout.nodes.contains(previewNode)) {
					preview.selectedNode = null;
					preview.overlay = null;
				}
			} else {
				preview.selectedNode = null;
				preview.overlay = null;
			}
		}
		// A changed image version empties the bitmap cache. Because filter 22 is negated, removeIf
		// keeps only the loaded keys that pass that filter.
		if (document != null && preview.imageVersion != document.imageVersion) {
			preview.imageVersion = document.imageVersion;
			AsyncAssetCache cache = preview.imageCache;
			cache.bitmaps.evictAll();
			cache.loadedKeys.removeIf(new ThemeItemFilter(22).negate());
			preview.needsRebuild = true;
		}
		preview.selectedComponent = selected;
		preview.host = this;
		preview.invalidate();

		// Old steppers are disabled before their references are dropped. The containers and
		// fieldInputs are then emptied, and every generated widget is recreated below.
		for (NumberStepperView field : editableFields) {
			field.setEnabled(false);
		}
		editableFields.clear();
		absoluteFields.clear();
		binding.geometry.removeAllViews();
		binding.ancestors.removeAllViews();
		binding.properties.removeAllViews();//清除坐标、路径和属性区域内的所有视图
		fieldInputs.clear();//清除存储的文本栏输入控件缓存
		applyButton = null;//初始化应用按钮
		binding.treeSearch.setEnabled(ready);//启用树搜索框
		treeView.setEnabled(ready);//启用树状图
		binding.previewMore.setEnabled(ready);
		binding.zoomIn.setEnabled(ready);
		binding.zoomOut.setEnabled(ready);
		binding.zoomFit.setEnabled(ready);
		binding.panCanvas.setEnabled(ready);
		binding.boxSelect.setEnabled(ready);
		//更新选中的个数
		binding.preview.selectionCount();
		refreshToggles();
		updateZoomLabel(binding.preview.viewport.zoom);

		// When busy with a document loaded, the tree is kept but the property panel stays empty
		// because its containers were just cleared. Without a document, the tree is dropped as
		// well.
		if (!ready) {
			if (model.document == null) {
				selectionTree = null;
				themeDocument = null;
				treeView.tree = null;
				treeView.refreshList(false);
			}
			return;
		}
		// 文档更换时重建组件树
		if (themeDocument != model.document) {
			model.document.applyOverrides(false);
			selectionTree = new NodeTree(model.document.getComponentIndex().root, model.document.components);
			themeDocument = model.document;
			treeView.tree = selectionTree;
			treeView.refreshList(false);
			canvasController.hide();
			binding.isolateSelection.setChecked(false);
			if (!searchText.isEmpty()) {
				binding.treeSearch.setText("");
			}
			HashSet<String> previewData = new HashSet<>();
			for (DiPlusTheme.ThemeComponent component : model.document.components) {
				previewData.add(component.key);
			}
			binding.preview.setDataFilter(previewData);
		}

		// When selectBinding finds no node, the root is selected only if it has a component.
		// Otherwise selectionTree.selected stays null and the selection-dependent parts below are
		// skipped.
		selectionTree.selectBinding(getSelectedElement());
		if (selectionTree.selected == null) {
			NodeTree.NodeWrapper root = selectionTree.root;
			if (root != null && root.source != null) {
				selectionTree.expandTo(root.node);
				model.revision = model.document.components.indexOf(selectionTree.root.source);
			}
		}

		treeView.refreshList(true);
		//刷新列
		if (selectionTree.selected != null) {
			binding.preview.setSelectedNode(selectionTree.selected.node);
		}

		//外观（共用/白天/夜间）选择行
		LinearLayout modeRow = new LinearLayout(requireContext());
		modeRow.setOrientation(LinearLayout.HORIZONTAL);
		Spinner appearance = new Spinner(requireContext());
		appearance.setAdapter(new ArrayAdapter<>(requireContext(),
				android.R.layout.simple_spinner_dropdown_item,
				new String[]{
						getString(R.string.theme_appearance_shared),
						getString(R.string.theme_appearance_day),
						getString(R.string.theme_appearance_night)
				}));
		appearance.setSelection(appearanceMode);
		modeRow.addView(appearance, new LinearLayout.LayoutParams(
				0, dp(40), 1));
		MaterialButton reset = new MaterialButton(requireContext(), null,
				androidx.appcompat.R.attr.borderlessButtonStyle);
		reset.setText(R.string.theme_appearance_reset);
		reset.setTextSize(12);
		reset.setMinWidth(0);
		reset.setMinimumWidth(0);
		modeRow.addView(reset, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, dp(40)));
		reset.setOnClickListener(new ThemeEditorClickListener(this,26));
		appearance.setOnItemSelectedListener(new NightModeSelectListener(this));
		binding.properties.addView(
				modeRow, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
		TextView note = new TextView(requireContext());
		note.setText(R.string.theme_appearance_note);
		note.setTextSize(12);
		binding.properties.addView(note);

		// 选中节点的祖先路径
		int foreground = ContextCompat.getColor(
				requireContext(), R.color.modern_text_primary);
		// Inserting each parent at index 0 yields root-first order. For C under B under A, the
		// list is [A, B, C] and renders as "A › B › C", with a separator before every crumb except
		// the root.
		ArrayList<NodeTree.NodeWrapper> ancestors = new ArrayList<>();
		for (NodeTree.NodeWrapper item = selectionTree.selected; item != null; item = item.parent) {
			ancestors.add(0, item);
		}
		for (NodeTree.NodeWrapper ancestor : ancestors) {
			if (ancestor.parent != null) {
				TextView separator = new TextView(requireContext());
				separator.setText("›");
				separator.setTextColor(foreground);
				binding.ancestors.addView(separator);
			}
			TextView crumb = new TextView(requireContext());
			crumb.setText(ancestor.source == null
					? ancestor.node.path.substring(ancestor.node.path.lastIndexOf('/') + 1)
					: ancestor.source.name);
			crumb.setTextColor(foreground);
			crumb.setTextSize(13);
			crumb.setSingleLine(true);
			crumb.setMaxWidth(dp(160));
			crumb.setEllipsize(TextUtils.TruncateAt.END);
			crumb.setGravity(Gravity.CENTER_VERTICAL);
			crumb.setPadding(dp(6), 0, dp(6), 0);
			crumb.setContentDescription(ancestor.node.path);
			crumb.setTypeface(null, ancestor == selectionTree.selected ?
					Typeface.BOLD : Typeface.NORMAL);
			TypedValue ripple = new TypedValue();
			requireContext().getTheme().resolveAttribute(
					android.R.attr.selectableItemBackground, ripple, true);
			// The ripple background is applied only when the theme attribute resolved to a
			// resource id.
			if (ripple.resourceId != 0) crumb.setBackgroundResource(ripple.resourceId);
			// A crumb can be clicked only when it has a component and is not the current
			// selection.
			crumb.setEnabled(ancestor.source != null && ancestor != selectionTree.selected);
			crumb.setOnClickListener(new com.google.android.material.snackbar.a(
					20, this, ancestor));
			binding.ancestors.addView(crumb, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, dp(32)));
		}
		binding.ancestorScroll.post(new EditorDeferredTask(this, 1));

		TextView coordinateHint = new TextView(requireContext());
		coordinateHint.setText(R.string.theme_local_coordinates);
		coordinateHint.setTextSize(12);
		coordinateHint.setTextColor(ContextCompat.getColor(
				requireContext(), R.color.modern_text_secondary));
		binding.geometry.addView(coordinateHint);
		// Absolute rows exist only with a selected node: axis 0 is X and axis 1 is Y. They go into
		// both stepper lists, and populateProperties enables them later.
		if (selectionTree.selected != null) {
			LinearLayout absolute = new LinearLayout(requireContext());
			binding.geometry.addView(absolute);
			ThemeBuilder2.ViewNode selectedNode = selectionTree.selected.node;
			for (int axis = 0; axis < 2; axis++) {
				NumberStepperView row = new NumberStepperView(requireContext(),
						getString(axis == 0 ? R.string.theme_absolute_x
								: R.string.theme_absolute_y),
						new PreviewValueSupplier(
								this, selectedNode, axis),
						new LazySupplier(this,5),
						new androidx.media3.common.d_2(
								this, selectedNode, axis,10));
				LinearLayout.LayoutParams rowParams =
						new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams
								.WRAP_CONTENT, 1);
				if (axis > 0) rowParams.leftMargin = dp(6);
				absolute.addView(row, rowParams);
				editableFields.add(row);
				absoluteFields.add(row);
			}
			KzbPreviewView canvas = binding.preview;
			float[] transform;
			if (canvas.document == null) {
				transform = null;
			} else {
				canvas.refreshIfChanged();
				transform = LayoutMatrices.getPosition(canvas.nodeLayout, selectedNode);
			}
			// The explanatory note is added when the node has no layout position or no inverse
			// matrix.
			if (!(transform != null && LayoutMatrices.getInverseMatrix(canvas.nodeLayout, selectedNode) != null)) {
				TextView unavailable = new TextView(requireContext());
				unavailable.setText(R.string.theme_absolute_unavailable);
				unavailable.setTextSize(12);
				unavailable.setTextColor(ContextCompat.getColor(
						requireContext(), R.color.modern_text_secondary));
				binding.geometry.addView(unavailable);
			}
		}

		// Each geometry row registers its inputs in fieldInputs under the first array's labels,
		// which is what setFieldValue looks up.
		addGeometryRow(new int[]{R.string.theme_x, R.string.theme_y},
				new String[]{
						getString(R.string.theme_relative_x),
						getString(R.string.theme_relative_y)
				}, new KzbGeometry.Property[]{
						KzbGeometry.Property.X, KzbGeometry.Property.Y
				});
		//添加缩放尺寸行
		addGeometryRow(new int[]{R.string.theme_sx, R.string.theme_sy},
				new String[]{getString(R.string.theme_sx), getString(R.string.theme_sy)},
				new KzbGeometry.Property[]{
						KzbGeometry.Property.SCALE_X, KzbGeometry.Property.SCALE_Y
				});
		//添加旋转行
		addGeometryRow(new int[]{R.string.theme_rotation},
				new String[]{getString(R.string.theme_rotation)},
				new KzbGeometry.Property[]{KzbGeometry.Property.ROTATION});

		//创建水平容器控件
		LinearLayout step = new LinearLayout(requireContext());
		binding.geometry.addView(step);
		Spinner stepMode = new Spinner(requireContext());
		stepMode.setContentDescription(getString(R.string.theme_step));
		stepMode.setAdapter(new ArrayAdapter<>(requireContext(),
				android.R.layout.simple_spinner_dropdown_item,
				new String[]{
						getString(R.string.theme_step_fine),
						getString(R.string.theme_step_normal),
						getString(R.string.theme_step_fast)
				}));
		stepMode.setSelection(stepIndex);
		step.addView(stepMode, new LinearLayout.LayoutParams(0, dp(36), 1));
		stepMode.setOnItemSelectedListener(new SelectedIndexListener(this));
		lockButton = new MaterialButton(requireContext());
		// The lock button reads "unlock" when the preview's lockedKeys holds the selected node's
		// instance key. It is disabled without a selection.
		boolean locked = false;
		if (selectionTree.selected != null) {
			ThemeBuilder2.ViewNode lockNode = selectionTree.selected.node;
			locked = lockNode != null && binding.preview.lockedKeys.contains(lockNode.instanceKey);
		}
		lockButton.setText(locked ? R.string.theme_unlock : R.string.theme_lock);
		lockButton.setEnabled(selectionTree.selected != null);
		lockButton.setOnClickListener(new ThemeEditorClickListener(this,25));
		lockButton.setTextSize(12);
		lockButton.setMinWidth(0);
		lockButton.setMinimumWidth(0);
		lockButton.setPadding(dp(6), 0, dp(6), 0);
		lockButton.setInsetTop(2);
		lockButton.setInsetBottom(2);
		lockButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat
				.getColor(requireContext(), R.color.modern_surface_high)));
		lockButton.setTextColor(foreground);
		step.addView(lockButton, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, dp(36)));

		//更新组件内容
		if (selectionTree.selected != null) {
			binding.propertyTitle.setText(getSelectedElement().name);
			ThemeBuilder2 layoutDocument = model.document.getComponentIndex();
			LinkedHashSet<String> scopeSet = new LinkedHashSet<>();
			LayoutBounds.collectNames(layoutDocument, selectionTree.selected.node, scopeSet);
			ArrayList<String> scopes = new ArrayList<>(scopeSet);
			ArrayList<String> labels = new ArrayList<>();
			labels.add(getString(R.string.theme_selection_effect));
			for (String scope : scopes) labels.add(getString(R.string.theme_selection_raw,
					scope.substring(scope.lastIndexOf('/') + 1)));
			ArrayAdapter<String> scopeAdapter = new ArrayAdapter<>(
					requireContext(), android.R.layout.simple_spinner_dropdown_item, labels);
			ThemeBuilder2.ViewNode scopeNode = selectionTree.selected.node;
			binding.selectionImage.setOnItemSelectedListener(null);
			binding.selectionImage.setAdapter(scopeAdapter);
			binding.selectionImage.setSelection(0);
			overlayView.key = null; overlayView.invalidate();
			binding.selectionImage.setOnItemSelectedListener(new FontSelectListener(
					this, scopeNode, scopeAdapter, scopes));
			// Locked components hide the selection preview and image spinner and force isolation
			// off.
			binding.selectionPreviewHost.setVisibility(
					getSelectedElement().locked ? View.GONE : View.VISIBLE);
			binding.selectionImage.setVisibility(
					getSelectedElement().locked ? View.GONE : View.VISIBLE);
			binding.isolateSelection.setEnabled(!getSelectedElement().locked);
			if (getSelectedElement().locked) binding.isolateSelection.setChecked(false);
			updateSelectionStatus();
		}

		// Both checkboxes are created unchecked here; populateProperties sets their state and
		// enablement.
		visibleCheckBox = new MaterialCheckBox(requireContext());
		visibleCheckBox.setText(R.string.theme_visible);
		binding.properties.addView(visibleCheckBox);

		hideProjectionCheckBox = new MaterialCheckBox(requireContext());
		hideProjectionCheckBox.setText(R.string.theme_native_hide_projection);
		binding.properties.addView(hideProjectionCheckBox);

		//添加ADAS 按钮
		if (getSelectedElement() != null && DeviceFeatures.componentKind(getSelectedElement().nodePath) >= 3) {
			MaterialButton adas = new MaterialButton(requireContext(), null,
					androidx.appcompat.R.attr.borderlessButtonStyle);
			adas.setText(getString(R.string.theme_adas_mode, getString(
					model.document.adasEnabled ? R.string.theme_adas_small
							: R.string.theme_adas_follow)));
			adas.setTextSize(13);adas.setEnabled(!model.busy);
			adas.setOnClickListener(new ThemeEditorClickListener(this,21));
			binding.properties.addView(adas);
		}

		warningLabel = new TextView(requireContext());
		warningLabel.setTextColor(ContextCompat
				.getColor(requireContext(), R.color.modern_warning));
		warningLabel.setTypeface(warningLabel.getTypeface(), Typeface.BOLD);
		warningLabel.setPadding(dp(8), dp(8), dp(8), dp(8));
		binding.properties.addView(warningLabel);

		imagesButton = new MaterialButton(requireContext());
		imagesButton.setText(R.string.theme_images);
		imagesButton.setOnClickListener(new ThemeEditorClickListener(this,22));
		binding.properties.addView(imagesButton);
		componentPlaneLabel = new TextView(requireContext());
		binding.properties.addView(componentPlaneLabel);
		nativeNoteLabel = new TextView(requireContext());
		nativeNoteLabel.setText(R.string.theme_native_note);
		nativeNoteLabel.setTextColor(ContextCompat.getColor(
				requireContext(), R.color.modern_warning));
		binding.properties.addView(nativeNoteLabel);

		TextView mirrorNote = new TextView(requireContext());
		mirrorNote.setText(R.string.theme_mirror_note);
		binding.properties.addView(mirrorNote);

		//创建字体选择按钮
		if (getSelectedElement() != null && getSelectedElement().textEdited) {
			MaterialButton fontButton = new MaterialButton(requireContext());
			String selectedFont = getSelectedElement().font;
			// An empty component font falls back to the node's "Node.Font" value before being
			// described.
			if (selectedFont.isEmpty() &&
					selectionTree.selected != null) selectedFont = selectionTree
					.selected.node.getString("Node.Font");
			fontButton.setText(getString(R.string.theme_font_current,
					describeFont(selectedFont)));
			fontButton.setTextSize(13);
			fontButton.setOnClickListener(new ThemeEditorClickListener(this,23));
			fontButton.setEnabled(!model.busy && (selectionTree.selected == null ||
					!binding.preview.isHiddenNode(selectionTree.selected.node)));
			binding.properties.addView(fontButton);
		}
		//字号、颜色和示例文字输入框
		addTextField(R.string.theme_font, true);
		addTextField(R.string.theme_color, false);
		addTextField(R.string.theme_sample, false);
		applyButton = new MaterialButton(requireContext());
		applyButton.setText(R.string.theme_apply);
		applyButton.setOnClickListener(new ThemeEditorClickListener(this,24));
		binding.properties.addView(applyButton, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		// Runs last because it reads the checkboxes, labels, buttons and inputs created above.
		populateProperties();
		binding.propertyScroll.scrollTo(0, 0); //属性面板回到顶部
	}

	/**
	 * An explicit positive layout width is returned directly; WRAP_CONTENT and MATCH_PARENT are
	 * negative and fall through. Otherwise the width is the larger of the minimum width and the
	 * rounded-up text width plus compound paddings. Text of 41.2 px with paddings 8 and 8 gives
	 * 58, which beats a minimum of 48. The view must already have layout params.
	 */
	public static int measureTextWidth(TextView text) {
		if (text.getLayoutParams().width > 0) return text.getLayoutParams().width;
		int native_ = text.getMinimumWidth();
		String value = text.getText().toString();
		int measured = (int) Math.ceil(text.getPaint().measureText(value));
		return Math.max(native_,
				measured + text.getCompoundPaddingLeft() + text.getCompoundPaddingRight());
	}

	// 列出可替换的图片供选择

	public final void showImageChooser(int addressable, ArrayList<String> images) {
		// Ignored while a task runs. Display names are last path segments at the same indexes as
		// the full paths, and both arrays go to the listener.
		if (model.busy) return;
		String[] logical = new String[images.size()];
		for (int i = 0; i < logical.length; i++) {
			String name = images.get(i); logical[i] = name.substring(name.lastIndexOf('/') + 1);
		}
		new MaterialAlertDialogBuilder(requireContext()).setTitle(R.string.theme_images)
				.setItems(logical, new ImagePickListener(
						this, images, addressable, logical))
				.setNegativeButton(R.string.theme_cancel, null)
				.show();
	}

	public final void onNodeClicked(NodeTree.NodeWrapper target) {
		// A node without a component only toggles its expansion and refreshes the list. Otherwise
		// field focus is cleared, the tree expands to the node and the component is selected.
		if (model.busy) return;
		if (target.source == null) { target.expanded = !target.expanded;
			treeView.refreshList(false); return; }
		clearFieldFocus();
		selectionTree.expandTo(target.node);
		selectElement(target.source);
	}

	public final void onElementClicked(DiPlusTheme.ThemeComponent element) {
		// A null element is ignored. The tree selection is moved to the element before
		// selectElement rebuilds the panel.
		if (model.busy || element == null) return;
		clearFieldFocus();
		selectionTree.selectBinding(element);
		selectElement(element);
	}

	public final void setFieldValue(int resource, float value) {
		TextInputEditText input = fieldInputs.get(resource);
		// A focused input is not overwritten, so a value being typed survives refreshes. An
		// unknown label does nothing.
		if (input != null && !input.hasFocus()) input.setText(Float.toString(value));
	}

	/**
	 * Shows zoom as a rounded percentage, so 1.25 gives 125. Zoom out is disabled at 0.5 and
	 * below, and zoom in at 8 and above.
	 */
	public final void updateZoomLabel(float zoom) {
		if (binding == null) return;
		binding.zoomLevel.setText(
				getString(R.string.theme_zoom_percent, Math.round(zoom * 100)));
		boolean ready = model.document != null && !model.busy;
		binding.zoomOut.setEnabled(ready && zoom > 0.5f);
		binding.zoomIn.setEnabled(ready && zoom < 8f);
	}

	public final DiPlusTheme.ThemeComponent getSelectedElement() {
		// Clamps model.revision into range: -1 selects index 0, and 10 with four components
		// selects index 3. It returns null without a document or components.
		return model.document == null || model.document.components.isEmpty() ? null
				: model.document.components.get(Math.max(0, Math.min(model.revision,
						model.document.components.size() - 1)));
	}

	/**
	 * Converts dp to pixels with rounding; 20 at density 2.75 gives 55.
	 */
	public final int dp(int value) {
		return Math.round(value * getResources().getDisplayMetrics().density);
	}

	/**
	 * Stops auto-repeat and drops focus on stepper inputs only; the inputs made by addTextField
	 * are not touched.
	 */
	public final void clearFieldFocus() {
		for (NumberStepperView field : editableFields) {
			field.stopRepeat();
			View child = field.inputField;
			if (child.hasFocus()) child.clearFocus();
		}
	}

	public final String describeFont(String path) {
		String name = FontCache.fileName(path);
		// A cached font file named "df-" followed by 64 lowercase hex digits and ".ttf" is shown
		// by characters 3 to 10, the first eight hex digits. An empty name shows as the original
		// font.
		if (name.matches("df-[0-9a-f]{64}\\.ttf"))
			name = getString(R.string.theme_font_cached, name.substring(3, 11));
		else if (name.isEmpty()) name = getString(R.string.theme_font_original);
		return name;
	}

	/**
	 * Refreshes the steppers and both canvases after an edit. Undo follows the stack and redo is
	 * switched off, as commitElement does.
	 */
	public final void refreshAfterEdit() {
		refreshFieldStates();
		binding.preview.invalidate();
		overlayView.invalidate();
		binding.undo.setEnabled(!model.undoStack.isEmpty());
		binding.redo.setEnabled(false);
	}

	/**
	 * The three arrays are parallel and the loop runs over properties, so labels and longLabels
	 * need at least that many entries. The selected component is captured when the row is built;
	 * refreshUi rebuilds the rows whenever the selection changes.
	 */
	public final void addGeometryRow(int[] labels, String[] longLabels,
			KzbGeometry.Property[] properties) {
		LinearLayout row = new LinearLayout(requireContext());
		binding.geometry.addView(row);
		var component = getSelectedElement();
		for (int i = 0; i < properties.length; i++) {
			NumberStepperView field = new NumberStepperView(requireContext(),
					longLabels[i], new ValueSupplier(
							1,component,properties[i]), new ValueSupplier(2,this,properties[i]),
					new androidx.camera.core.processing.j_2(
							this,14,component, properties[i]));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			if (i > 0) params.leftMargin = dp(6);
			row.addView(field, params);
			editableFields.add(field);
			fieldInputs.put(labels[i], field.inputField);
		}
	}

	/**
	 * The flag picks a signed decimal keyboard. The color input is not added directly: it goes to
	 * a ColorPickerView, which is added instead. Every input is registered in fieldInputs under
	 * its label.
	 */
	public final void addTextField(int label, boolean font) {
		TextView text = new TextView(requireContext());
		text.setText(label);
		text.setTextSize(12);
		text.setTextColor(ContextCompat.getColor(requireContext(), R.color.modern_text_secondary));
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		textParams.topMargin = dp(10);
		binding.properties.addView(text, textParams);
		TextInputEditText field = new TextInputEditText(requireContext());
		field.setSingleLine(true);
		field.setTextSize(16);
		field.setMinHeight(dp(48));
		field.setPadding(dp(8), dp(6), dp(8), dp(6));
		field.setInputType(font ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED
				| InputType.TYPE_NUMBER_FLAG_DECIMAL : InputType.TYPE_CLASS_TEXT);
		if (label == R.string.theme_color) {
			colorPicker = new ColorPickerView(requireContext(), field);
			binding.properties.addView(colorPicker, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		} else binding.properties.addView(field, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		fieldInputs.put(label, field);
	}


	/**
	 * Maps a group key to its display name. "other" and any unknown key fall back to the generic
	 * component label.
	 */
	public final String getComponentName(String group) {
		return getString(switch (group) {
			case "speed" -> R.string.theme_speed;
			case "power" -> R.string.theme_power;
			case "energy" -> R.string.theme_energy;
			case "time" -> R.string.theme_time;
			case "compass" -> R.string.theme_compass;
			case "accInterval" -> R.string.theme_acc_interval;
			case "accDistance" -> R.string.theme_acc_distance;
			case "accSpeed" -> R.string.theme_acc_speed;
			case "accState" -> R.string.theme_acc_state;
			case "gear" -> R.string.theme_gear;
			case "autoHold" -> R.string.theme_auto_hold;
			case "parkingBrake" -> R.string.theme_parking_brake;
			case "leftTurn" -> R.string.theme_left_turn;
			case "rightTurn" -> R.string.theme_right_turn;
			case "accStatus" -> R.string.theme_acc_status;
			case "fuelGauge" -> R.string.theme_fuel_gauge;
			case "fuelRange" -> R.string.theme_fuel_range;
			case "batteryGauge" -> R.string.theme_battery_gauge;
			case "batteryRange" -> R.string.theme_battery_range;
			case "powerUnit" -> R.string.theme_powerUnit;
			case "speedUnit" -> R.string.theme_speedUnit;
			case "mileage" -> R.string.theme_mileage;
			case "cruise" -> R.string.theme_cruise;
			case "temperature" -> R.string.theme_temperature;
			case "blindSpot" -> R.string.theme_blind_spot;
			case "tja" -> R.string.theme_tja;
			case "laneLeft" -> R.string.theme_lane_left;
			case "laneRight" -> R.string.theme_lane_right;
			case "seatBelt" -> R.string.theme_seat_belt;
			case "door" -> R.string.theme_door;
			case "highBeam" -> R.string.theme_high_beam;
			case "tire" -> R.string.theme_tire;
			case "speedLimit" -> R.string.theme_speed_limit;
			case "speedSign" -> R.string.theme_speed_sign;
			case "speedWarning" -> R.string.theme_speed_warning;
			case "mode" -> R.string.theme_mode;
			case "unparsed" -> R.string.theme_unparsed;
			default -> R.string.theme_component;
		});
	}

	/**
	 * Appends a label and a single-line input to the given panel and returns the input for the
	 * caller to read. The boolean selects a signed decimal keyboard.
	 */
	public final TextInputEditText addLabeledInput(LinearLayout panel, int label, String value, boolean path) {
		TextView text = new TextView(requireContext());
		text.setText(label);
		text.setPadding(0, dp(12), 0, 0);
		panel.addView(text);
		TextInputEditText field = new TextInputEditText(requireContext());
		field.setSingleLine(true);
		field.setText(value);
		field.setMinHeight(dp(48));
		field.setInputType(path ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED
				| InputType.TYPE_NUMBER_FLAG_DECIMAL : InputType.TYPE_CLASS_TEXT);
		panel.addView(field);
		return field;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The model is scoped to this fragment, so it survives configuration changes together with
		// the fragment's saved state.
		model = new ViewModelProvider(this).get(KzbEditorModel.class);
		if (savedInstanceState != null)
			backgroundScope = savedInstanceState.getInt("backgroundScope", 0);
		//范围 1 不在重建后保留，重置为 0
		if (backgroundScope == 1) backgroundScope = 0;
	}

	@Override
	public void onDestroyView() {
		// Dismisses the tracked dialog and disables and forgets the steppers. The preview's
		// selection redraw is detached before binding is nulled. Every view reference is dropped,
		// and themeDocument is reset, so the next refreshUi rebuilds the tree for the new view.
		if (activeDialog != null) { activeDialog.dismiss(); activeDialog = null; }
		for (NumberStepperView field : editableFields) field.setEnabled(false);
		editableFields.clear();
		absoluteFields.clear();
		treeView = null;
		selectionTree = null;
		themeDocument = null;
		binding.preview.setSelectionRedraw(null);
		canvasController = null;
		overlayView = null;
		binding = null;
		fieldInputs.clear();
		colorPicker = null;
		visibleCheckBox = null;
		hideProjectionCheckBox = null;
		warningLabel = nativeNoteLabel = null;
		applyButton = null;
		super.onDestroyView();
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the background scope is saved here; the rest of the editing state lives in the
		// model.
		outState.putInt("backgroundScope", backgroundScope);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Sizing is done in onStart, once the dialog's window exists, to make the dialog fill the
		// screen.
		Window window = requireDialog().getWindow();
		if (window != null) {
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
		}
	}


	/**
	 * Adds a menu entry whose click goes through MenuClickListener with the given action.
	 */
	public final void addMenuItem(Menu menu, int textRes, boolean enabled, Runnable action) {
		menu.add(textRes).setEnabled(enabled).setOnMenuItemClickListener(new MenuClickListener(
				this,action));
	}

	/**
	 * Commits the component to the document. A full refresh repopulates the properties and tree;
	 * otherwise only the steppers re-read their values. Undo is then enabled and redo disabled
	 * while a view exists.
	 */
	public final void commitElement(DiPlusTheme.ThemeComponent component, boolean fullRefresh) {
		model.document.commitChanges(component);
		if (fullRefresh) { populateProperties(); treeView.refreshList(false); }
		else refreshFieldStates();
		if (binding != null) {
			binding.undo.setEnabled(true); binding.redo.setEnabled(false);
		}
	}

	public final void refreshFieldStates() {
		for (NumberStepperView field : editableFields) field.refreshText();
	}

	/**
	 * validateRegion signals an invalid x, y, width or height by throwing; the catch shows a toast
	 * and returns false. On success undo is recorded before the model stores a copy, and the
	 * preview receives the caller's array. The method returns true.
	 */
	public final boolean applyMapRegion(int[] values) {
		try {
			DeviceFeatures.validateRegion(values[0], values[1], values[2], values[3]);
			model.recordUndo(); model.mapRegion = values.clone();
			binding.preview.setMapBounds(values);
			return true;
		} catch (RuntimeException error) {
			Toast.makeText(requireContext(), R.string.theme_map_region_invalid, Toast.LENGTH_LONG).show();
			return false;
		}
	}
}
