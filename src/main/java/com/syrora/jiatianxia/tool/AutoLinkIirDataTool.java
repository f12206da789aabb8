/*
 * Ranks stored IR remote models by how closely their format pattern matches a captured signal.
 * getID turns the hex signal into a bit string, loads the patterns by format id and the candidate
 * models for the device, and scores each pattern bit by bit. It then adds that score to each
 * model's rank, sorts from highest to lowest and returns the five best model ids. Both tables come
 * from the local SQLite manager and have 10000 rows.
 */
package com.syrora.jiatianxia.tool;

import com.syrora.ir.IRRemoteSocketActivity;
import com.syrora.jiatianxia.db.SQLiteAetDataBaseManager;
import com.syrora.jiatianxia.entity.IirFormatEntity;
import com.syrora.jiatianxia.entity.IirModleEntity;

import java.util.ArrayList;

/**
 * @Description:本类主要是从本地（手机）安能接码库搜寻json遥控指令，选择与当前json发送的遥控指令的相似程度进行排序，然后相似度最大的就是最有可能匹配的遥控匹配码
 */
public class AutoLinkIirDataTool {
	private SQLiteAetDataBaseManager sql;
	public AutoLinkIirDataTool() {
		sql = new SQLiteAetDataBaseManager(IRRemoteSocketActivity.nativeSqliteNa);
	}

	/**
	 * 获取最佳
	 */
	public int[] getID(String[] model_code, int device_id, String sendString) {

		try {
			sendString = sendString.replace(",", "");
			String data = hex2binString(sendString);

			String[][] matchs = getAllMachs(device_id);
			int[][] ID = getAllRank(model_code,device_id);

			for (int i = 0; i < matchs.length; i++) {
				if (matchs[i][0] == null || matchs[i][0].equals("")) {
					continue;
				}
				String mach = matchs[i][0];
				// Equal length earns 5000, then each equal bit at the same position adds 100 over
				// the shorter length; pattern 1010 against data 1011 scores 5000+300=5300.
				int number = mach.length() == data.length() ? 5000 : 0;
				int len = mach.length() > data.length() ? data.length() : mach.length();
				for (int j = 0; j < len; j++) {
					String a = mach.substring(j, j + 1);
					String b = data.substring(j, j + 1);
					if (a.equals(b)) {
						number = number + 100;
					}
				}
				matchs[i][1] = number + "";
			}

			for (int i = 0; i < ID.length - 1; i++) {
				// Column 2 holds the model's format id, which selects its pattern score; a model
				// with no pattern keeps its base rank.
				int f = ID[i][2];
				if (matchs[f][1] == null || matchs[f][1].equals("")) {
					continue;
				}
				ID[i][1] = ID[i][1] + Integer.parseInt(matchs[f][1]);

			}

			int temp1, temp2;

			// Exchange sort on the score, highest first; only columns 0 and 1 are swapped.
			for (int i = 0; i < ID.length - 1; i++) {

				for (int j = i + 1; j < ID.length; j++) {

					if (ID[i][1] < ID[j][1]) {  
						temp1 = ID[i][0];  
						temp2 = ID[i][1];  
						ID[i][0] = ID[j][0];  
						ID[i][1] = ID[j][1];  
						ID[j][0] = temp1;  
						ID[j][1] = temp2;  
						  
					}  

				}
			  
			}
			
			// The five best model ids are returned, with 0 in rows that were never filled; any
			// exception makes the result null.
			int[] result = new int[5];

			for (int i = 0; i < result.length; i++) {
				result[i] = ID[i][0];
			}

			return result;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	private String hex2binString(String data) {
		if (data != null && data.length() % 2 == 0) {
			String binary = "";
			String bs = null;
			for (int i = 0; i < data.length(); i++) {
				// Each hex digit becomes exactly four bits by padding with zeros and keeping the
				// last four, so "A3" becomes 10100011; input of odd length returns null.
				bs = "0000" + Integer.toBinaryString(Integer.parseInt(data.substring(i,
						i + 1), 16));
				// 取低4位，不足补0
				binary = binary + bs.substring(bs.length() - 4);
			}
			return binary;
		}
		return null;

	}

	private int[][] getAllRank(String[] model_code, int device_id) {

		try {
			int[][] rank_id = new int[10000][3];
			int id, rank, formats_id ;
			ArrayList<IirModleEntity> iirModles = sql.queryIirModle("model", null);
			
			for(String code : model_code){
				for (int i = 0; i < iirModles.size(); i++) {
					if(iirModles.get(i).getDevice_id()==device_id){
						if(code.equals(iirModles.get(i).getM_code())){
							id = iirModles.get(i).getId();
							formats_id = Integer.parseInt(iirModles.get(i).getM_format_id());
							rank = Integer.parseInt(iirModles.get(i).getM_rank());
							// Rows are indexed by the model's position in the queried list, so
							// positions that do not match stay all zero.
							rank_id[i][0] = id;
							rank_id[i][1] = rank;
							rank_id[i][2] = formats_id;
							
						}
					}
				}
			}

			return rank_id;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}

	private String[][] getAllMachs(int device_id) {
		try {
			String[][] matchs = new String[10000][2];
			ArrayList<IirFormatEntity> iirformats = sql.queryIirFormat("formats", null);
			
			int id;
			String match;

			for (int i = 0; i < iirformats.size(); i++) {
				id=iirformats.get(i).getFid();
				if(iirformats.get(i).getDevice_id()==device_id){
					match = iirformats.get(i).getMatchs();
					// Patterns are stored at the index of their format id, so getID can look them
					// up directly from a model's format id.
					matchs[id][0] = match;
					matchs[id][1] = "0";
				}
			}
			return matchs;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}

}
