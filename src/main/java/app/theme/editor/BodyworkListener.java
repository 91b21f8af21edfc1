/*
 * Runs one import job for the theme editor, chosen by mode. Mode 0 turns the Uri into a new image
 * layer, checks the extended layer list, writes the layer's PNG into the theme directory and only
 * then appends it to the open document. Any other mode reads the Uri fully and parses it as a
 * theme file, then unpacks its fonts. If no base.kzb template exists, the raw bytes are stored
 * standalone. Otherwise its resources are merged into a copy of the base archive, and base.kzb is
 * rewritten atomically. Both theme branches clear the undo and redo stacks and finish by setting
 * model.statusResId.
 */
package app.theme.editor;

import android.net.Uri;
import android.util.AtomicFile;
import android.util.Log;

import app.support.IntKeyExtractor;
import app.support.ThemeItemFilter;

import com.elreto.diplus.R;
import com.elreto.diplus.display.theme.DiPlusTheme;
import com.elreto.diplus.display.theme.FontCache;
import com.elreto.diplus.display.theme.KzbLayers;
import com.elreto.diplus.display.theme.KzbThemeUpload;
import com.elreto.diplus.display.theme.ThemeArchive;
import com.elreto.diplus.display.theme.ThemeBuilder;
import com.elreto.diplus.display.theme.ThemeFile;
import com.elreto.diplus.display.theme.ThemeDictionary;
import com.elreto.diplus.ui.theme.KzbEditorModel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** 从 Uri 导入图层（模式 0）或主题文件（其他模式）。 */
public final class BodyworkListener implements KzbEditorModel.ThrowingTask {
    /**
     * All three are set once by the constructor; mode 0 selects the layer import and every other
     * value selects the theme import.
     */
    public final Uri uri; public final KzbEditorModel model; public final int mode;
    public BodyworkListener(KzbEditorModel m,Uri u,int x){mode=x;model=m; uri=u;}
    /**
     * Works on local copies of the fields; any I/O failure propagates to the caller as an
     * IOException.
     */
    @Override public final void run() throws IOException{
        int mode0= mode;
        Uri uri0= uri;
        KzbEditorModel model0= model;
        switch (mode0){
            case 0:{
                KzbLayers.LayerItem layerItem=model0.importImage(uri0);
                // The layer is named after the Uri's last path segment, falling back to the
                // localized default layer name when the Uri has none.
                layerItem.name=uri0.getLastPathSegment()==null
                        ?model0.getApplication().getString(R.string.theme_layer)
                        :uri0.getLastPathSegment();
                // Keeps only the last 120 characters, so the end of the name survives, e.g. a
                // 150-character name keeps characters 30 to 149.
                if(layerItem.name.length()>120)layerItem.name=layerItem.name.substring(layerItem.name.length()-120);
                // The sequence equals the current layer count, placing the new layer after the
                // others, e.g. with 3 layers it gets sequence 3.
                layerItem.sequence=model0.document.layers.size();
                // Validation runs on a copy so that a rejected layer never reaches the document.
                ArrayList<KzbLayers.LayerItem> arrayList=new ArrayList<>(model0.document.layers);
                arrayList.add(layerItem);
                KzbLayers.validateLayers(arrayList);
                // The PNG is written before the document is changed, so a failed write leaves the
                // layer list and counters untouched.
                KzbEditorModel.writeFileAtomic(new File(model0.themeDir,"layer-"+layerItem.id+".png"),layerItem.imageBytes);
                model0.document.layers.add(layerItem);model0.document.revision++;model0.document.changeCount++;return;
            }
            default:{
                // openInputStream can return null, which is turned into an IOException inside the
                // try so the same cleanup path applies.
                InputStream open=model0.getApplication().getContentResolver().openInputStream(uri0);
                byte[] bytes;
                try{
                    if(open==null)throw new IOException();
                    bytes= ThemeArchive.readStream(open);
                }catch(Throwable readError){
                    if(open!=null) try{open.close();}catch(Throwable closeError){readError.addSuppressed(closeError);}
                    throw readError;
                }
                open.close();
                ThemeFile parse= ThemeFile.parse(bytes);
                File fontCacheDir= new File(model0.themeDir,"fonts");
                FontCache fontCache=new FontCache(fontCacheDir);
                // Fonts embedded in the theme are unpacked into themeDir/fonts first; only if some
                // are still missing is the extra save step attempted.
                fontCache.unpackFonts(parse);
                if(!fontCache.findMissingFonts(parse,true).isEmpty()){
                    try{
                        KzbThemeUpload kzbThemeUpload=new KzbThemeUpload(new androidx.media3.common.e(18));
                        try{
                           kzbThemeUpload.saveDocument(parse,new File(model0.themeDir,"fonts"));
                        }catch(Throwable uploadError){
                            try{kzbThemeUpload.close();}catch(Throwable closeError){uploadError.addSuppressed(closeError);}
                            throw uploadError;
                        }
                        kzbThemeUpload.close();
                    }catch(IOException e){Log.i("KzbEditor","导入主题存在待补齐字库",e);}
                }
                // The theme directory must exist before standalone.dizb or base.kzb can be
                // written.
                if(!model0.themeDir.isDirectory()&&!model0.themeDir.mkdirs())throw new IOException();
                File baseFile=new File(model0.themeDir,"base.kzb");
                AtomicFile atomicFile=new AtomicFile(baseFile);
                // Whether base.kzb already exists decides between storing the import standalone
                // and merging it into the template.
                boolean exists=atomicFile.getBaseFile().isFile();
                ArrayDeque<KzbEditorModel.Snapshot> arrayDeque=model0.redoStack;
                ArrayDeque<KzbEditorModel.Snapshot> arrayDeque2=model0.undoStack;
                // i first holds the entry offset passed to putEntry for each resource (-1 when
                // there is none) and at the end holds the status string id.
                int i=-1;

                if(!exists){
                    KzbEditorModel.writeFileAtomic(new File(model0.themeDir,"standalone.dizb"),bytes);
                    // Without a template there is no document; the raw bytes are kept in
                    // pendingBytes and both history stacks are cleared.
                    model0.pendingBytes=bytes;model0.document=null;arrayDeque2.clear();arrayDeque.clear();model0.readMapRegion(bytes);
                    i=R.string.theme_local_no_template;
                }else{
                    FileInputStream input=atomicFile.openRead();
                    byte[] baseBytes;
                    try{
                        baseBytes=ThemeArchive.readStream(input);
                    }catch(Throwable readError){
                        if(input!=null) try{input.close();}catch(Throwable closeError){readError.addSuppressed(closeError);}
                        throw readError;
                    }
                    input.close();
                    // The imported bytes are parsed a second time, so filtering this resource list
                    // does not touch the first parse used for fonts.
                    ThemeFile parse2= ThemeFile.parse(bytes);
                    ArrayList<ThemeFile.ThemeResource> arrayList2= parse2.resources;
                    arrayList2.removeIf(new ThemeItemFilter(2));
                    // The filtered theme is serialized once here and stored later under two
                    // archive entries.
                    byte[] bytes2= parse2.toBytes();
                    DiPlusTheme baseTheme=new DiPlusTheme(baseBytes);
                    ThemeArchive sourceArchive=baseTheme.archive;
                    // The merge writes into a new archive built from the base one, while reads of
                    // template resources keep using sourceArchive.
                    ThemeArchive mergedArchive=new ThemeArchive(sourceArchive);
                    ThemeDictionary schema=baseTheme.properties;
                    // A copy of the base string table; image URLs are appended to it and it is
                    // written back as /$strings after the loop.
                    ArrayList<String> arrayList3=new ArrayList<>(schema.strings);

                    // Looks up the texture path that the component index maps to this key; kind 1
                    // resources take their 16-byte header from that resource.
                    String str=baseTheme.getComponentIndex().textures.get("/Textures/BG_Mode_Empty");
                    Iterator<ThemeFile.ThemeResource> it=arrayList2.iterator();
                    while(it.hasNext()){
                        ThemeFile.ThemeResource themeResource=it.next();
                        ByteArrayOutputStream byteArrayOutputStream=new ByteArrayOutputStream();
                        int kind=themeResource.kind;
                        byte[] data=themeResource.data;
                        // Kind 1 carries a PNG: the output is the 16-byte header, a 4-byte length
                        // and the raw PNG, e.g. a 1000-byte PNG gives 16 + 4 + 1000 = 1020 bytes.
                        if(kind==1){
                            i=-1;
                            DiPlusTheme.validatePng(data);
                            byteArrayOutputStream.write(sourceArchive.getResource(str),0,16);
                            ThemeArchive.writeInt(byteArrayOutputStream,data.length);
                            byteArrayOutputStream.write(data);
                        }else{
                            LinkedHashMap<String, ThemeArchive.ThemeEntry> linkedHashMap=sourceArchive.entries;
                            String str2=mergedArchive.themeName;
                            // Kind 2 data must contain exactly one prefixed string, a path under
                            // /DiPlus/Images/.
                            if(kind==2){
                                ThemeArchive.ThemeReader reader=new ThemeArchive.ThemeReader(data);
                                String imagePath=reader.readPrefixedString();
                                reader.assertFullyRead();
                                if(!imagePath.startsWith("/DiPlus/Images/"))throw ThemeArchive.invalidThemeError();
                                String imageUrl="kzb://"+str2+imagePath;
                                // Reuses the URL's existing string index or appends it, e.g. with
                                // 40 strings and no match it gets index 40.
                                int indexOf=arrayList3.indexOf(imageUrl);
                                if(indexOf<0){
                                    indexOf=arrayList3.size();
                                    arrayList3.add(imageUrl);
                                }
                                byte[] resource=sourceArchive.getResource("/Textures/BG_Mode_Empty");
                                // The BG_Mode_Empty template is read little-endian; the int at
                                // byte offset 28 must equal 1 before it is used.
                                ByteBuffer order=ByteBuffer.wrap(resource,0,resource.length).slice().order(ByteOrder.LITTLE_ENDIAN);
                                if(28>order.remaining())throw ThemeArchive.invalidThemeError();
                                order.position(order.position()+28);
                                if(4>order.remaining())throw ThemeArchive.invalidThemeError();
                                if(order.getInt()!=1)throw ThemeArchive.invalidThemeError();
                                // The output is the template's first 32 bytes, which include that
                                // checked int, followed by the string index, 36 bytes in all.
                                byteArrayOutputStream.write(resource,0,32);
                                ThemeArchive.writeInt(byteArrayOutputStream,indexOf);
                                i=linkedHashMap.get("/Textures/BG_Mode_Empty").offset;
                            }else if(kind==3){
                                ThemeArchive.ThemeReader reader2=new ThemeArchive.ThemeReader(data);
                                String texturePath=reader2.readPrefixedString();
                                reader2.assertFullyRead();
                                if(!texturePath.startsWith("/DiPlus/Textures/"))throw ThemeArchive.invalidThemeError();
                                byte[] resource2=sourceArchive.getResource("/Brushes/Texture Brush");
                                ThemeArchive.ThemeReader brushReader=new ThemeArchive.ThemeReader(resource2,0,resource2.length);
                                // Skips the 8 bytes before the node, then reads the node using the
                                // base theme's dictionary.
                                brushReader.skip(8);
                                ThemeDictionary.ThemeNode node=schema.readNode(brushReader);
                                LinkedHashMap<String,Object> overrides=new LinkedHashMap<>();
                                overrides.put("TextureBrush.RenderTexture","kzb://"+str2+texturePath);
                                int flags=node.flags;
                                int nodeKind=node.kind;
                                ByteArrayOutputStream byteArrayOutputStream2=new ByteArrayOutputStream();
                                LinkedHashMap<String,Object> linkedHashMap2=new LinkedHashMap<>(overrides);
                                Iterator it2=overrides.keySet().iterator();
                                // Counts override keys the node lacks, so the written property
                                // count is existing properties plus appended ones, e.g. 5 existing
                                // and 1 missing gives 6.
                                int missingCount=0;
                                while(it2.hasNext()){
                                    if(node.findProperty((String)it2.next())==null)missingCount++;
                                }
                                ArrayList<ThemeDictionary.ThemeProperty> arrayList4=node.properties;
                                ThemeArchive.writeInt(byteArrayOutputStream2,arrayList4.size()+missingCount);
                                // Existing properties keep their order and schema name index; a
                                // matching override replaces the value and is removed from the
                                // copy so it is not written twice.
                                for(Iterator<ThemeDictionary.ThemeProperty> it3=arrayList4.iterator();it3.hasNext();){
                                    ThemeDictionary.ThemeProperty next=it3.next();
                                    ThemeArchive.writeInt(byteArrayOutputStream2,schema.propertyNames.indexOf(next.name));
                                    String str3=next.type;
                                    byte[] encodeValue=ThemeDictionary.encodeValue(linkedHashMap2.containsKey(next.name)?linkedHashMap2.remove(next.name):next.value,str3);
                                    byteArrayOutputStream2.write(encodeValue,0,encodeValue.length);
                                }
                                // Overrides left after the loop are appended; each name must be in
                                // the schema's property list, or the theme is rejected.
                                for(Map.Entry<String,Object> entry:linkedHashMap2.entrySet()){
                                    int indexOf2=schema.propertyNames.indexOf(entry.getKey());
                                    if(indexOf2<0)throw ThemeArchive.invalidThemeError();
                                    ThemeArchive.writeInt(byteArrayOutputStream2,indexOf2);
                                    byte[] encodeValue2=ThemeDictionary.encodeValue(entry.getValue(),schema.propertyTypes.get(entry.getKey()));
                                    byteArrayOutputStream2.write(encodeValue2,0,encodeValue2.length);
                                }
                                // A single blob describing the rebuilt node is spliced back into
                                // the brush resource below.
                                List<ThemeArchive.ThemeBlob> unmodifiableList=Collections.unmodifiableList(new ArrayList<>(Arrays.asList(new ThemeArchive.ThemeBlob(flags,nodeKind,byteArrayOutputStream2.toByteArray()))));
                                ArrayList<ThemeArchive.ThemeBlob> arrayList5=new ArrayList<>(unmodifiableList);
                                arrayList5.sort(Comparator.comparingInt(new IntKeyExtractor(0)));
                                ByteArrayOutputStream byteArrayOutputStream3=new ByteArrayOutputStream();
                                int position=0;
                                Iterator<ThemeArchive.ThemeBlob> it4=arrayList5.iterator();
                                while(it4.hasNext()){
                                    ThemeArchive.ThemeBlob next2=it4.next();
                                    int start=next2.index;
                                    // Each blob's index is the start and its kind the end of the
                                    // replaced byte range; ranges must not overlap or go past the
                                    // resource end.
                                    if(start<position||next2.kind<start||next2.kind>resource2.length)throw ThemeArchive.invalidThemeError();
                                    // Copies the bytes before the range, then the payload, then
                                    // resumes after the range, e.g. a 100-byte resource with range
                                    // 8 to 40 and a 50-byte payload gives 8 + 50 + 60 = 118 bytes.
                                    byteArrayOutputStream3.write(resource2,position,start-position);
                                    byte[] payload=next2.payload;
                                    byteArrayOutputStream3.write(payload,0,payload.length);
                                    position=next2.kind;
                                }
                                // Copies the tail after the last replaced range.
                                byteArrayOutputStream3.write(resource2,position,resource2.length-position);
                                byteArrayOutputStream.write(byteArrayOutputStream3.toByteArray());
                                i=linkedHashMap.get("/Brushes/Texture Brush").offset;
                            }else{
                                // Other kinds are copied unchanged and have no template offset.
                                byteArrayOutputStream.write(data);
                                i=-1;
                            }
                        }
                        // Each branch sets i for its own resource before this call, so no offset
                        // carries over to the next resource.
                        ThemeBuilder.putEntry(mergedArchive,themeResource.name,i,byteArrayOutputStream.toByteArray());
                    }
                    // When no resource matches this filter, a default LayerLayoutV1 entry of two
                    // ints, a fixed constant and 0, is added.
                    if(arrayList2.stream().noneMatch(new ThemeItemFilter(3))){
                        ByteArrayOutputStream byteArrayOutputStream4=new ByteArrayOutputStream();
                        ThemeArchive.writeInt(byteArrayOutputStream4,827739204);
                        ThemeArchive.writeInt(byteArrayOutputStream4,0);
                        ThemeBuilder.putEntry(mergedArchive,"/DiPlus/LayerLayoutV1",-1,byteArrayOutputStream4.toByteArray());
                    }
                    // The filtered theme bytes are stored under both entry names.
                    ThemeBuilder.putEntry(mergedArchive,"/DiPlus/EditorDizbV1",-1,bytes2);
                    ThemeBuilder.putEntry(mergedArchive,"/DiPlus/DizbV1",-1,bytes2);
                    ByteArrayOutputStream byteArrayOutputStream5=new ByteArrayOutputStream();
                    // The string table is a count followed by each string as UTF-8 with a zero
                    // terminator, e.g. ["a","bc"] gives count 2, then a,0,b,c,0.
                    ThemeArchive.writeInt(byteArrayOutputStream5,arrayList3.size());
                    Iterator<String> it5=arrayList3.iterator();
                    while(it5.hasNext()){
                        byte[] bytes3=it5.next().getBytes(StandardCharsets.UTF_8);
                        byteArrayOutputStream5.write(bytes3,0,bytes3.length);
                        byteArrayOutputStream5.write(0);
                    }
                    mergedArchive.putOverride("/$strings",byteArrayOutputStream5.toByteArray());
                    ByteArrayOutputStream byteArrayOutputStream6=new ByteArrayOutputStream();
                    mergedArchive.writeTo(byteArrayOutputStream6);
                    byte[] byteArray=byteArrayOutputStream6.toByteArray();
                    // The merged archive is parsed back and its component index built before
                    // base.kzb is rewritten, so an exception here leaves the old template on disk.
                    DiPlusTheme mergedTheme=new DiPlusTheme(byteArray);
                    mergedTheme.sourceFile=new File(model0.themeDir,"fonts");
                    mergedTheme.getComponentIndex();
                    ByteArrayOutputStream byteArrayOutputStream7=new ByteArrayOutputStream();
                    mergedTheme.archive.writeTo(byteArrayOutputStream7);
                    // What is stored is the re-serialized archive of the parsed merged theme, not
                    // the first serialization.
                    KzbEditorModel.writeFileAtomic(atomicFile.getBaseFile(),byteArrayOutputStream7.toByteArray());
                    // The merged theme becomes the document; pending bytes and background
                    // selection are cleared, revision restarts at 0, history is emptied, and a
                    // draft is saved.
                    model0.document=mergedTheme;model0.pendingBytes=null;model0.backgroundFile=null;
                    Arrays.fill(model0.backgroundNames,null);model0.revision=0;arrayDeque2.clear();arrayDeque.clear();model0.readMapRegion(bytes);model0.saveDraft();
                    i=R.string.theme_read_done;
                }
                // Reached only by the two theme branches; the layer branch returns before setting
                // a status.
                model0.statusResId=i;return;
            }
        }
    }
}
