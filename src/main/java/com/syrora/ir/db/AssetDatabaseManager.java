/*
 * Copies a bundled SQLite file of IR remote data out of the app's assets into the app's database
 * directory, then reads its device, brands, model and formats tables into bean lists.
 * saveIRDBToApp must run first, because it sets filePath. getAssetDatabase joins filePath with a
 * file name to open the copy, and returns null when that file is absent. Every query method opens
 * the database through getAssetDatabase, so with no copy at filePath each one returns null or an
 * empty list. The one shared instance holds all state: the path, plus a device list that is cached
 * after its first non-empty read.
 */
package com.syrora.ir.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.syrora.ir.db.bean.IRBrands;
import com.syrora.ir.db.bean.IRDevice;
import com.syrora.ir.db.bean.IRFormats;
import com.syrora.ir.db.bean.IRModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Singleton over the IR code database shipped in assets. Each query opens the copied file and
 * reads the rows into beans. The lookups by device id, codes, format id and ids close it in every
 * case; the full-table reads close it only after a non-empty result.
 */
public class AssetDatabaseManager {

    /**
     * Created lazily on the first getInstance call; the synchronized getter keeps concurrent first
     * calls from building two managers.
     */
    private static AssetDatabaseManager instance;

    /**
     * Cache for getIRDevice. Once it is non-null, later calls return this same list without
     * touching the database.
     */
    private ArrayList<IRDevice> devices = null;

    /**
     * Default directory, used only until saveIRDBToApp replaces it with the context's real
     * database directory; the trailing slash matters because names are joined by plain
     * concatenation.
     */
    String filePath = "data/data/com.syrora.jiatianxia/databases/";
    String fileName = "Syrora_Remote.db";

    public static synchronized AssetDatabaseManager getInstance() {
        if (instance == null) {
            instance = new AssetDatabaseManager();
        }
        return instance;
    }

    /**
     * 将IR 数据库从assets复制到应用程序数据库目录
     */
    public void saveIRDBToApp(Context con) {
        // Takes the parent directory of the context's path for this database name and adds a
        // slash, so that filePath + fileName names the target file.
        filePath = con.getDatabasePath(fileName).getParent() + "/";
        File file = new File(filePath + fileName);

        // An existing copy is never overwritten, so a changed asset only reaches the app once the
        // old file is removed.
        if (file.exists()) {
            Log.e("test","syrora_ir db exist");
        }else{
            Log.e("test","syrora_ir db not exist");
            File file1 = new File(filePath);
            // The database directory may not exist yet on a fresh install, and FileOutputStream
            // would fail without it.
            if (!file1.exists()) {
                file1.mkdirs();
            }

            InputStream is = null;
            FileOutputStream fos = null;
            try {
                is = con.getAssets().open(fileName);
                fos = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                int count = -1;
                // Copies in 1 KB chunks until read returns -1 at end of stream (or 0).
                while ((count = is.read(buffer)) > 0) {
                    fos.write(buffer,0,count);
                }
                fos.flush();
                fos.close();
                is.close();
            } catch (IOException e) {
                Log.e("test","syrora_ir db exception = " + e.toString());
                // Removes a partly written file. Otherwise the exists() check above would skip the
                // copy on the next call and queries would open a truncated database.
                file.delete();
            } finally {
                // Closes again in case the try block threw before its own close calls; closing an
                // already closed stream here is harmless.
                try { if (fos != null) fos.close(); } catch (IOException ignored) { }
                try { if (is != null) is.close(); } catch (IOException ignored) { }
            }
        }
    }
    public SQLiteDatabase getAssetDatabase(String dbFile) {
        // Resolves against the current filePath, so the result depends on whether saveIRDBToApp
        // has already run.
        File file = new File(filePath + dbFile);
        if (file.exists()) {
            Log.e("test","syrora_ir db exist");
            // Opens the existing copy for reading and writing. The exists() check keeps this call
            // from creating an empty database in its place.
            return SQLiteDatabase.openOrCreateDatabase(file,null);
        } else {
            Log.e("test","syrora_ir db not exist");
            return null;
        }
    }
     /*
       数据库读取操作
     */

    /**
     * 获得IR设备名称
     */
    public ArrayList<IRDevice> getIRDevice(){
        // Returns the cached list; a device table that was empty or failed to load leaves this
        // null, so the query is retried on the next call.
        if(devices != null ){
            Log.e("test","devices size = " + devices.size());
            return devices;
        }
        try{
            SQLiteDatabase db = getAssetDatabase(fileName);
            if(db != null){
                Cursor cursor = db.rawQuery("select * from device;",null);
                // On an empty table no list is created and the method returns the previous value
                // of devices, which is null here.
                if(cursor != null && cursor.getCount() > 0){
                    devices = new ArrayList<IRDevice>();
                    while (cursor.moveToNext()){
                        IRDevice device = new IRDevice();
                        device.setId(cursor.getInt(cursor.getColumnIndex("id")));
                        device.setDevice_name(cursor.getString(cursor.getColumnIndex("device_name")));
                        device.setDescription(cursor.getString(cursor.getColumnIndex("description")));
                        devices.add(device);
                    }
                    Log.e("test","devices size = " + devices.size());
                    cursor.close();
                    db.close();
                }
            }
        }catch(Exception e){
            Log.e("test","getIRDevice exception = " + e.toString());
        }

        return devices;
    }


    /**
     * 根据设备ID获取其对应的品牌列表
     */
    public ArrayList<IRBrands> getIRBrandByDeviceId(int dev_id){
        // Stays null when the database is missing, no brand has this device id, or the query
        // fails; callers must check for null rather than for an empty list.
        ArrayList<IRBrands> brands = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try{
            db = getAssetDatabase(fileName);
            if(db != null){
                // The int is bound as text; SQLite applies the column's type affinity, so it still
                // matches an integer device_id.
                cursor = db.rawQuery("select * from brands where device_id = ?;",new String[]{dev_id + ""});
                if(cursor != null && cursor.getCount() > 0){
                    brands = new ArrayList<IRBrands>();
                    while (cursor.moveToNext()){
                        IRBrands brand = new IRBrands();
                        brand.setId(cursor.getInt(cursor.getColumnIndex("id")));
                        brand.setDevice_id(cursor.getInt(cursor.getColumnIndex("device_id")));
                        brand.setBrandname(cursor.getString(cursor.getColumnIndex("brandname")));
                        brand.setEbrandname(cursor.getString(cursor.getColumnIndex("ebrandname")));
                        brand.setModel_q(cursor.getInt(cursor.getColumnIndex("model_q")));
                        brand.setModel_list(cursor.getString(cursor.getColumnIndex("model_list")));
                        brand.setOthers(cursor.getString(cursor.getColumnIndex("others")));
                        brands.add(brand);
                    }
                    Log.e("test","IRBrands size = " + brands.size());
                }
            }
        }catch(Exception e){
            Log.e("test","IRBrands exception = " + e.toString());
        }finally{
            if(cursor != null) cursor.close();
            if(db != null) db.close();
        }

        return brands;
    }

    /**
     * 根据m_code 列表来获取IR模版列表
     */
    public ArrayList<IRModel> getIRModelByBrand(String m_code_list){
        ArrayList<IRModel> models = null;
        // Expects a non-null comma-separated list; a null argument throws here, outside the try,
        // and reaches the caller. Spaces are not trimmed, so "A1, B2" binds " B2" with a leading
        // space.
        String[] code_list = m_code_list.split(",");
        final int SIZE = code_list.length;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try{
            db = getAssetDatabase(fileName);
            if(db != null){
                StringBuilder codes = new StringBuilder();
                // Builds one placeholder per code, for example "A1,B2,C3" gives "?,?,?", so the
                // codes are bound as arguments rather than pasted into the SQL.
                for(int i=0;i<SIZE;i++){
                    if(i == 0)
                        codes.append("?");
                    else
                        codes.append(",?");
                }
                // Returns rows in the database's order, not in the order of the codes given; a
                // code with no row is simply absent.
                cursor = db.rawQuery("select * from model where m_code in (" + codes.toString() + ");",code_list);
                if(cursor != null && cursor.getCount() > 0){
                    models = new ArrayList<IRModel>();
                    while (cursor.moveToNext()){
                        IRModel irModel = new IRModel();
                        irModel.setId(cursor.getInt(cursor.getColumnIndex("id")));
                        irModel.setDevice_id(cursor.getInt(cursor.getColumnIndex("device_id")));
                        irModel.setM_code(cursor.getString(cursor.getColumnIndex("m_code")));
                        irModel.setM_label(cursor.getString(cursor.getColumnIndex("m_label")));
                        // The column is read under the name m_key_squency, which must match the
                        // table exactly, or getColumnIndex fails and the method returns null.
                        irModel.setM_key_sequency(cursor.getInt(cursor.getColumnIndex("m_key_squency")));
                        irModel.setM_keyfile(cursor.getString(cursor.getColumnIndex("m_keyfile")));
                        irModel.setM_rank(cursor.getString(cursor.getColumnIndex("m_rank")));
                        irModel.setM_search_string(cursor.getString(cursor.getColumnIndex("m_search_string")));
                        irModel.setM_format_id(cursor.getString(cursor.getColumnIndex("m_format_id")));
                        models.add(irModel);
                    }
                    Log.e("test","IRModel size = " + models.size());
                }
            }
        }catch(Exception e){
            Log.e("test","IRModel exception = " + e.toString());
        }finally{
            if(cursor != null) cursor.close();
            if(db != null) db.close();
        }

        return models;
    }

    /**
     * 获取 IRFormats
     */
    public IRFormats getIRFormat(String FormatId){
        IRFormats irFormat = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try{
            // Integer.parseInt makes a non-numeric FormatId throw before the database is opened,
            // so such an id yields null; the query itself still binds the original string.
            Log.e("test","getIRFormat fid = " + Integer.parseInt(FormatId));
            db = getAssetDatabase(fileName);
            if(db != null){
                cursor = db.rawQuery("select * from formats where fid = ?;",new String[]{FormatId});
                if(cursor != null && cursor.getCount() > 0){
                    // If several rows share the fid, only the first one returned is used.
                    if(cursor.moveToFirst()){
                        irFormat = new IRFormats();
                        irFormat.setId(cursor.getInt(cursor.getColumnIndex("id")));
                        irFormat.setDevice_id(cursor.getInt(cursor.getColumnIndex("device_id")));
                        irFormat.setC3rv(cursor.getString(cursor.getColumnIndex("c3rv")));
                        irFormat.setFid(cursor.getInt(cursor.getColumnIndex("fid")));
                        irFormat.setFormat_name(cursor.getString(cursor.getColumnIndex("format_name")));
                        irFormat.setFormat_string(cursor.getString(cursor.getColumnIndex("format_string")));
                        irFormat.setMatchs(cursor.getString(cursor.getColumnIndex("matchs")));
                    }
                }
            }
        }catch(Exception e){
            Log.e("test","getIRDevice exception = " + e.toString());
        }finally{
            if(cursor != null) cursor.close();
            if(db != null) db.close();
        }
        return irFormat;
    }

    /**
     * 获取 IRFormats列表
     */
    public ArrayList<IRFormats> getIRFormats(){
        // Starts as an empty list and is never replaced, so callers get an empty list, not null,
        // on a missing database, an empty table or an error.
        ArrayList<IRFormats> formats = new ArrayList<IRFormats>();
        try{
            SQLiteDatabase db = getAssetDatabase(fileName);
            if(db != null){
                Cursor cursor = db.rawQuery("select * from formats;",null);
                if(cursor != null && cursor.getCount() > 0){
                    while (cursor.moveToNext()){
                        IRFormats irFormat = new IRFormats();
                        irFormat.setId(cursor.getInt(cursor.getColumnIndex("id")));
                        irFormat.setDevice_id(cursor.getInt(cursor.getColumnIndex("device_id")));
                        irFormat.setC3rv(cursor.getString(cursor.getColumnIndex("c3rv")));
                        irFormat.setFid(cursor.getInt(cursor.getColumnIndex("fid")));
                        irFormat.setFormat_name(cursor.getString(cursor.getColumnIndex("format_name")));
                        irFormat.setFormat_string(cursor.getString(cursor.getColumnIndex("format_string")));
                        irFormat.setMatchs(cursor.getString(cursor.getColumnIndex("matchs")));
                        formats.add(irFormat);
                    }
                    cursor.close();
                    db.close();
                }
            }
        }catch(Exception e){
            Log.e("test","getIRDevice exception = " + e.toString());
        }

        return formats;
    }

    /**
     * 获取 IRModels
     */
    public ArrayList<IRModel> getIRModels(){
        // Created empty so that a failure or empty table returns an empty list; the reassignment
        // below only happens when rows exist.
        ArrayList<IRModel> models = new ArrayList<IRModel>();
        try{
            SQLiteDatabase db = getAssetDatabase(fileName);
            if(db != null){
                Cursor cursor = db.rawQuery("select * from model;",null);
                if(cursor != null && cursor.getCount() > 0){
                    models = new ArrayList<IRModel>();
                    while (cursor.moveToNext()){
                        IRModel irModel = new IRModel();
                        irModel.setId(cursor.getInt(cursor.getColumnIndex("id")));
                        irModel.setDevice_id(cursor.getInt(cursor.getColumnIndex("device_id")));
                        irModel.setM_code(cursor.getString(cursor.getColumnIndex("m_code")));
                        irModel.setM_label(cursor.getString(cursor.getColumnIndex("m_label")));
                        irModel.setM_key_sequency(cursor.getInt(cursor.getColumnIndex("m_key_squency")));
                        irModel.setM_keyfile(cursor.getString(cursor.getColumnIndex("m_keyfile")));
                        irModel.setM_rank(cursor.getString(cursor.getColumnIndex("m_rank")));
                        irModel.setM_search_string(cursor.getString(cursor.getColumnIndex("m_search_string")));
                        irModel.setM_format_id(cursor.getString(cursor.getColumnIndex("m_format_id")));
                        models.add(irModel);
                    }
                    Log.e("test","IRModel size = " + models.size());
                    cursor.close();
                    db.close();
                }
            }
        }catch(Exception e){
            Log.e("test","IRModel exception = " + e.toString());
        }

        return models;
    }

    /**
     * 根据IRModel 主键id列表获取IR模版列表
     */
    public ArrayList<IRModel> getIRModels(int[] ids){
        // Returned empty, never null, when nothing matches; a null ids array throws before the try
        // block.
        ArrayList<IRModel> models = new ArrayList<IRModel>();
        int SIZE = ids.length;
        String[] id = new String[SIZE];
        for(int i=0;i<SIZE;i++){
            // The ids are turned into strings because rawQuery binds only String arguments.
            id[i] = ids[i] + "";
        }
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try{
            db = getAssetDatabase(fileName);
            if(db != null){
                StringBuilder sId = new StringBuilder();
                for(int i=0;i<SIZE;i++){
                    if(i == 0)
                        sId.append("?");
                    else
                        sId.append(",?");
                }
                // Same placeholder scheme as getIRModelByBrand: three ids give "in (?,?,?)", and
                // result order follows the database, not the ids array.
                cursor = db.rawQuery("select * from model where id in (" + sId.toString() + ");",id);
                if(cursor != null && cursor.getCount() > 0){
                    models = new ArrayList<IRModel>();
                    while (cursor.moveToNext()){
                        IRModel irModel = new IRModel();
                        irModel.setId(cursor.getInt(cursor.getColumnIndex("id")));
                        irModel.setDevice_id(cursor.getInt(cursor.getColumnIndex("device_id")));
                        irModel.setM_code(cursor.getString(cursor.getColumnIndex("m_code")));
                        irModel.setM_label(cursor.getString(cursor.getColumnIndex("m_label")));
                        irModel.setM_key_sequency(cursor.getInt(cursor.getColumnIndex("m_key_squency")));
                        irModel.setM_keyfile(cursor.getString(cursor.getColumnIndex("m_keyfile")));
                        irModel.setM_rank(cursor.getString(cursor.getColumnIndex("m_rank")));
                        irModel.setM_search_string(cursor.getString(cursor.getColumnIndex("m_search_string")));
                        irModel.setM_format_id(cursor.getString(cursor.getColumnIndex("m_format_id")));
                        models.add(irModel);
                    }
                    Log.e("test","IRModel size = " + models.size());
                }
            }
        }catch(Exception e){
            Log.e("test","IRModel exception = " + e.toString());
        }finally{
            if(cursor != null) cursor.close();
            if(db != null) db.close();
        }
        return models;
    }
}
