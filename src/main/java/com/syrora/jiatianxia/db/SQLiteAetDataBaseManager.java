/*
 * Reads the device, brand, format and model tables of an SQLite database fetched by name through
 * AssetsDatabaseManager, and turns every row into an entity. Each query method opens the database,
 * walks a cursor over the whole table, and closes the cursor and the database before returning its
 * list. The lookup methods load several of these lists and join them in memory. A model is joined
 * to a format when the format's fid equals the model's m_format_id. A model is joined to a brand
 * when its m_code appears in that brand's comma-split model_list. Calls share only the database
 * handle and the name it is fetched by.
 */
package com.syrora.jiatianxia.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syrora.ir.SyroraManager;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.entity.DevBrandFileIirEntity;
import com.syrora.jiatianxia.entity.IirBrandnameEntity;
import com.syrora.jiatianxia.entity.IirBrandnameWithLinkEntity;
import com.syrora.jiatianxia.entity.IirDeviceEntity;
import com.syrora.jiatianxia.entity.IirFormatEntity;
import com.syrora.jiatianxia.entity.IirModleEntity;
import com.syrora.jiatianxia.utils.AssetsDatabaseManager;
import com.syrora.jiatianxia.utils.LogUtil;

import java.util.ArrayList;

public class SQLiteAetDataBaseManager {
	/**
	 * Kept between open() and close() so the query that follows uses it; open() replaces it only
	 * once it is null or no longer open.
	 */
	private SQLiteDatabase sql;
	/**
	 * The same name is given to getDatabase and closeDatabase, so both calls refer to one
	 * database.
	 */
	private String na;
	private ArrayList<IirDeviceEntity> iDeviceArray;
	private ArrayList<IirBrandnameEntity> iBrandArray;
	private ArrayList<IirFormatEntity> iFormatArray;
	private ArrayList<IirModleEntity> iModleArray;
	
	public SQLiteAetDataBaseManager(String na) {
		this.na = na;
	}
	
	/**
	 * 查询指定表中的所有设备数据
	 */
	public ArrayList<IirDeviceEntity> queryIirDevice(String table,String orderby) {
		open();
		ArrayList<IirDeviceEntity> iDeviceArray = new ArrayList<IirDeviceEntity>();
		// Null columns select every column, and a null orderby leaves the row order to SQLite.
		Cursor cursor = sql.query(table, null, null, null, null, null, orderby);
		try {
		// On an empty table moveToFirst returns false, the loop is skipped and an empty list is
		// returned.
		if (cursor.moveToFirst()) {
			do {
				IirDeviceEntity iDevice = new IirDeviceEntity();
				iDevice.setId(cursor.getInt(cursor.getColumnIndex("id")));
				iDevice.setDevice_name(cursor.getString(cursor.getColumnIndex("device_name")).trim());
				iDevice.setDescription(cursor.getString(cursor.getColumnIndex("description")).trim());
				iDeviceArray.add(iDevice);
			} while (cursor.moveToNext());
		}
		} finally {
			cursor.close();
			close();
		}
		return iDeviceArray;
	}
	/**
	 * 查询指定表中的所有品牌数据
	 */
	public ArrayList<IirBrandnameEntity> queryIirBrand(String table,String orderby) {
		open();
		ArrayList<IirBrandnameEntity> iBrandArray = new ArrayList<IirBrandnameEntity>();
		Cursor cursor = sql.query(table, null, null, null, null, null, orderby);
		if (cursor.moveToFirst()) {
			do {
				IirBrandnameEntity iBrand = new IirBrandnameEntity();
				iBrand.setId(cursor.getInt(cursor.getColumnIndex("id")));
				iBrand.setDevice_id(cursor.getInt(cursor.getColumnIndex("device_id")));
				iBrand.setBrandname(cursor.getString(cursor.getColumnIndex("brandname")).trim());
				iBrand.setEbrandname(cursor.getString(cursor.getColumnIndex("ebrandname")).trim());
				iBrand.setModel_q(cursor.getInt(cursor.getColumnIndex("model_q")));
				iBrand.setOthers(cursor.getString(cursor.getColumnIndex("others")).trim());
				// The stored list is split on commas, so "12,15" becomes {"12","15"}. Each piece
				// is later compared with a model's m_code by exact equality, so a space after a
				// comma would prevent a match.
				iBrand.setModel_list(cursor.getString(cursor.getColumnIndex("model_list")).trim().split(","));
				iBrandArray.add(iBrand);
			} while (cursor.moveToNext());
		}
		// The cursor is closed before the database handle is released.
		cursor.close();
		close();
		return iBrandArray;
	}
	/**
	 * 查询指定表中的所有格式数据
	 */
	public ArrayList<IirFormatEntity> queryIirFormat(String table,String orderby) {
		open();
		ArrayList<IirFormatEntity> iFormatArray = new ArrayList<IirFormatEntity>();
		Cursor cursor = sql.query(table, null, null, null, null, null, orderby);
		if (cursor.moveToFirst()) {
			do {
				IirFormatEntity iFormat = new IirFormatEntity();
				iFormat.setId(cursor.getInt(cursor.getColumnIndex("id")));
				iFormat.setFid(cursor.getInt(cursor.getColumnIndex("fid")));
				iFormat.setDevice_id(cursor.getInt(cursor.getColumnIndex("device_id")));
				iFormat.setFormat_name(cursor.getString(cursor.getColumnIndex("format_name")).trim());
				iFormat.setFormat_string(cursor.getString(cursor.getColumnIndex("format_string")).trim());
				iFormat.setC3rv(cursor.getString(cursor.getColumnIndex("c3rv")).trim());
				iFormat.setMatchs(cursor.getString(cursor.getColumnIndex("matchs")).trim());
				iFormatArray.add(iFormat);
			} while (cursor.moveToNext());
		}
		cursor.close();
		close();
		return iFormatArray;
	}
	/**
	 * 查询指定表中的所有型号数据
	 */
	public ArrayList<IirModleEntity> queryIirModle(String table,String orderby) {
		open();
		ArrayList<IirModleEntity> iModleArray = new ArrayList<IirModleEntity>();
		Cursor cursor = sql.query(table, null, null, null, null, null, orderby);
		if (cursor.moveToFirst()) {
			do {
				IirModleEntity iModle = new IirModleEntity();
				iModle.setId(cursor.getInt(cursor.getColumnIndex("id")));
				iModle.setDevice_id(cursor.getInt(cursor.getColumnIndex("device_id")));
				iModle.setM_code(cursor.getString(cursor.getColumnIndex("m_code")).trim());
				iModle.setM_label(cursor.getString(cursor.getColumnIndex("m_label")).trim());
				iModle.setM_search_string(cursor.getString(cursor.getColumnIndex("m_search_string")).trim());
				// m_format_id is kept as text; the lookup methods parse it as a decimal integer to
				// compare with a format's fid.
				iModle.setM_format_id(cursor.getString(cursor.getColumnIndex("m_format_id")).trim());
				iModle.setM_keyfile(cursor.getString(cursor.getColumnIndex("m_keyfile")).trim());
				iModle.setM_key_squency(cursor.getInt(cursor.getColumnIndex("m_key_squency")));
				iModle.setM_rank(cursor.getString(cursor.getColumnIndex("m_rank")).trim());
				iModleArray.add(iModle);
			} while (cursor.moveToNext());
		}
		cursor.close();
		close();
		return iModleArray;
	}

	/**
	 * 按搜索关键字查找型号，并补全格式与品牌信息
	 */
	public ArrayList<DevBrandFileIirEntity> getLookForDevProduct(String str) {
		String devNa;
		ArrayList<DevBrandFileIirEntity> devArray = new ArrayList<DevBrandFileIirEntity>();
		// Each query opens and closes the database on its own, so the three lists come from three
		// separate open/close cycles.
		ArrayList<IirBrandnameEntity> queryIirBrand = queryIirBrand("brands", null);
		ArrayList<IirModleEntity> queryIirModle = queryIirModle("model", null);
		ArrayList<IirFormatEntity> queryIirFormat = queryIirFormat("formats", null);
		for (IirModleEntity iModleEntity : queryIirModle) {
			if(iModleEntity.getDevice_id()==1 || iModleEntity.getDevice_id()==2 ||iModleEntity.getDevice_id()==3||iModleEntity.getDevice_id()==7||iModleEntity.getDevice_id()==9||iModleEntity.getDevice_id()==4 ){
				DevBrandFileIirEntity devBrandFile = new DevBrandFileIirEntity();
				// The match is a case-insensitive substring test: the search "ab" matches the
				// search string "XAbY".
				if(iModleEntity.getM_search_string().toLowerCase().contains(str.toLowerCase())){
					devNa = iModleEntity.getM_search_string();
					int type = iModleEntity.getDevice_id();
					devBrandFile.setDevNa(devNa);
					devBrandFile.setDevice_id(type);
					devBrandFile.setM_keyfile(iModleEntity.getM_keyfile());
					devBrandFile.setM_key_squen(iModleEntity.getM_key_squency());
					devBrandFile.setM_code(iModleEntity.getM_code());
					devBrandFile.setM_label(iModleEntity.getM_label());
					
					// The first format whose fid equals the parsed m_format_id supplies the format
					// fields. If none matches, those fields stay unset, but the entry can still be
					// added below.
					for (IirFormatEntity iirFormatEntity : queryIirFormat) {
						if(iirFormatEntity.getFid()==Integer.parseInt(iModleEntity.getM_format_id())){
							devBrandFile.setFormat_string(iirFormatEntity.getFormat_string());
							devBrandFile.setFormat_rule(iirFormatEntity.getC3rv());
							break;
						}
					}
					// The model is added only when a brand with the same device_id lists its
					// m_code. isfound stops the brand scan at the first such brand, so each model
					// appears at most once, and a model with no brand is left out.
					boolean isfound=false;
					for (IirBrandnameEntity iirBrandnameEntity : queryIirBrand) {
						if(isfound)break;
						for(int i=0;i<iirBrandnameEntity.getModel_list().length;i++){
							if(iirBrandnameEntity.getModel_list()[i].equals(iModleEntity.getM_code())){
								if(iirBrandnameEntity.getDevice_id()==iModleEntity.getDevice_id()){
									devBrandFile.setDevProduct(iirBrandnameEntity.getBrandname().trim());
									devArray.add(devBrandFile);
									isfound=true;
									break;
								}
							}
						}
				}

				}
			}
		}
		return devArray;
	}

	/**
	 * 按型号id和设备类型取遥控器信息，未找到对应格式时停止查找当前id
	 */
	public ArrayList<DevBrandFileIirEntity> getLinkTelecontrollerWithId(int[] ids,int deviceId) {
		// Entries follow the order of ids, and each id yields at most one entry.
		ArrayList<DevBrandFileIirEntity> devArray = new ArrayList<DevBrandFileIirEntity>();
		ArrayList<IirModleEntity> queryIirModle = queryIirModle("model", null);
		ArrayList<IirFormatEntity> queryIirFormat = queryIirFormat("formats", null);
		ArrayList<IirBrandnameEntity> queryIirBrand = queryIirBrand("brands", null);
		for(int i=0;i<ids.length;i++){
			for (IirModleEntity iModleEntity : queryIirModle) {
				if(iModleEntity.getId()==ids[i]){
					DevBrandFileIirEntity devBrandFile =new DevBrandFileIirEntity();
					// A model with this id but another device_id is passed over, and the scan
					// continues through the remaining models.
					if(iModleEntity.getDevice_id()==deviceId){
						devBrandFile.setDevice_id(iModleEntity.getDevice_id());
						devBrandFile.setM_keyfile(iModleEntity.getM_keyfile());
						devBrandFile.setM_key_squen(iModleEntity.getM_key_squency());
						// The key file location comes from SyroraManager, keyed by device id and
						// key file name.
						devBrandFile.setFile_url(SyroraManager.getInstance().getFileUrl(iModleEntity.getDevice_id(), iModleEntity.getM_keyfile()));
						devBrandFile.setDevNa(iModleEntity.getM_search_string());
						devBrandFile.setM_code(iModleEntity.getM_code());
						devBrandFile.setM_label(iModleEntity.getM_label());
						boolean isf=false;
						for (IirBrandnameEntity iirBrandnameEntity : queryIirBrand) {
							if(isf)break;
							// Only brands of the requested device type are checked. The first one
							// listing this m_code sets devProduct, which otherwise stays unset
							// without blocking the entry.
							if(iirBrandnameEntity.getDevice_id()!=deviceId)continue;
							for(int j=0;j<iirBrandnameEntity.getModel_list().length;j++){
								if(iirBrandnameEntity.getModel_list()[j].equals(iModleEntity.getM_code())){
										devBrandFile.setDevProduct(iirBrandnameEntity.getBrandname().trim());
										isf=true;
										break;
								}
							}
							
						}
						int format_id = Integer.parseInt(iModleEntity.getM_format_id());
						for (IirFormatEntity iirFormatEntity : queryIirFormat) {
							if(format_id==iirFormatEntity.getFid()){
								devBrandFile.setFormat_rule(iirFormatEntity.getC3rv());
								devBrandFile.setFormat_string(iirFormatEntity.getFormat_string());
								// Unlike the brand match, the format match decides inclusion: the
								// entry is added only when some format's fid equals format_id.
								devArray.add(devBrandFile);
								break;
							}
						}
						// After the first model matching both id and device type, the model scan
						// ends for this id, whether or not a format was found.
						break;
						
					}
			
				}
			}
		}
		
		
		return devArray;
	}

	/**
	 * 取指定设备类型的品牌列表，中文环境用中文品牌名
	 */
	public ArrayList<IirBrandnameWithLinkEntity> getBrandnameLink(int device_id) {
		ArrayList<IirBrandnameWithLinkEntity> devArray = new ArrayList<IirBrandnameWithLinkEntity>();
		ArrayList<IirBrandnameEntity> brands = queryIirBrand("brands", null);
		// The language comes from the locale in the application's current resource configuration.
		String languageCode = XHCApplication.getInstance().getResources().getConfiguration().locale.getLanguage();
		for (IirBrandnameEntity iirBrandnameEntity : brands) {
			if(iirBrandnameEntity.getDevice_id()==device_id){
				IirBrandnameWithLinkEntity entity = new IirBrandnameWithLinkEntity();
				// A brand with an empty brandname is skipped even when the English name would be
				// shown.
				if(iirBrandnameEntity.getBrandname().length()==0)continue;
				// A language code ending in "zh" selects brandname; any other code selects
				// ebrandname.
				if(languageCode.endsWith("zh")){
					LogUtil.v("chb116=>", "==国内=="+iirBrandnameEntity.getBrandname());
					entity.setNa(iirBrandnameEntity.getBrandname());
				}else{
					LogUtil.v("chb116=>", "==国外=="+iirBrandnameEntity.getEbrandname());
					entity.setNa(iirBrandnameEntity.getEbrandname());
				}
				// The brand's split model_list is handed to the entity as the same array.
				entity.setModelArray(iirBrandnameEntity.getModel_list());
				devArray.add(entity);
			}
		}
		return devArray;
	}

	/**
	 * 打开数据库
	 */
	public void open() {
		// A new handle is fetched only when there is none or the last one was closed, so repeated
		// calls reuse an open database.
		if (sql == null || !sql.isOpen())
			sql = AssetsDatabaseManager.getManager().getDatabase(na);
	}

	/**
	 * 关闭数据库
	 */
	public void close() {
		// Nothing is closed when no handle was fetched or it is already closed; closing goes
		// through the manager by name rather than through the handle.
		if (sql != null && sql.isOpen())
			AssetsDatabaseManager.getManager().closeDatabase(na);
	}
}
