/*
 * Ranks IR models by how closely a learned IR signal matches the match pattern of each model's
 * format, returning the ids of the five best. getID turns the hex signal into a bit string with
 * hex2binString. Through the shared AssetDatabaseManager, getAllMachs loads each format's pattern
 * keyed by fid, and getAllRank loads the id, starting rank and format id of models whose m_code is
 * among the given names. getID then scores patterns, adds each score to the model's rank, sorts by
 * total and keeps five ids. Any exception, including an odd-length signal, yields null.
 */
package com.syrora.ir.db;

import com.syrora.ir.db.bean.IRFormats;
import com.syrora.ir.db.bean.IRModel;

import java.util.ArrayList;

public class AutoLinkIirDataTool {

	/**
	 * 获取自动匹配的信息一条记录的id.
	 * 
	 * @param modelName
	 *            数组型名称,包含应自动匹配的设备的所有型号
	 * @param data_binaryBlock
	 *            IR学习得到的原数据
	 * @return 返回匹配得分最高的5个id
	 */
	public int[] getID(String[] modelName, String data_binaryBlock) {
		try {
			// Commas are removed so that only hex digits reach hex2binString; spaces or other
			// separators would make parsing throw.
			data_binaryBlock = data_binaryBlock.replace(",", "");
			String checkCode = hex2binString(data_binaryBlock);
			String[][] tMachs = getAllMachs();
			int[][] tRank = getAllRank(modelName);
			// 对每条记录的Machs用IR学习得到的IR原始码进行match
			for (int i = 0; i < tMachs.length; i++) {
				if (tMachs[i][0] != null && !tMachs[i][0].equals("")) {
					String machString = tMachs[i][0];
					int score = 0;
					// An exact length match earns 5000, and each equal bit earns 100; pattern
					// "1010" against bits "1011" scores 5000 + 3 × 100 = 5300.
					if (machString.length() == checkCode.length())
						score += 5000;
					int minLength = machString.length() > checkCode.length() ? checkCode
							.length() : machString.length();
					for (int j = 0; j < minLength; j++) {
						if (machString.substring(j, j + 1).equals(checkCode
								.substring(j, j + 1)))
							score += 100;

					}
					// The score is stored as text in the second column, where getAllMachs put "0".
					tMachs[i][1] = score + "";
				}
			}
			// Adds the format's pattern score to the model's starting rank; the third column is
			// the fid row to read.
			for (int i = 0; i < tRank.length - 1; i++) {
				if (tMachs[tRank[i][2]][1] != null
						&& !tMachs[tRank[i][2]][1].equals("")) {
					tRank[i][1] += Integer.parseInt(tMachs[tRank[i][2]][1]);
				}
			}
			// Exchange sort by total, highest first, which swaps id and total together.
			for (int i = 0; i < tRank.length - 1; i++) {
				for (int j = i + 1; j < tRank.length; j++) {
					if (tRank[i][1] < tRank[j][1]) {
						int id = tRank[i][0];
						int temp = tRank[i][1];
						tRank[i][0] = tRank[j][0];
						tRank[i][1] = tRank[j][1];
						tRank[j][0] = id;
						tRank[j][1] = temp;
					}
				}
			}
			// Takes the first five rows after sorting; rows never filled by getAllRank hold id 0.
			int topIds[] = new int[5];
			for (int i = 0; i < topIds.length; i++) {
				topIds[i] = tRank[i][0];
			}
			return topIds;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * String
	 * 
	 * @param hexString
	 * @return 将十六进制转换为二进制字符串. String型的返回.
	 */
	private String hex2binString(String hexString) {
		String result = "";
		// An odd length gives null, and getID then fails on checkCode.length() and returns null.
		if (hexString == null || hexString.length() % 2 != 0) {
			return null;
		} else {
			for (int i = 0; i < hexString.length(); i++) {
				String currentHex = hexString.substring(i, i + 1);
				int digit = Integer.parseInt(currentHex, 16);
				// Left-pads to four bits, for example "3" gives "11", which becomes "0011"; "A3"
				// becomes "10100011".
				String binValue = "0000" + Integer.toBinaryString(digit);
				result += binValue.substring(binValue.length() - 4);
			}
		}
		return result;
	}

	/**
	 * 得到所有需匹配的型号的id
	 * 
	 * @param modelName
	 *            型号数组
	 * @return [0]:表id;[1]:匹配得分(初值为m_rank);[2]:对应MACHS表中的id
	 */
	private int[][] getAllRank(String[] modelName) {// RANK
		int Rank[][] = null;
		try {
			// 将需匹配型号的id放入int数组
			Rank = new int[10000][3];
			ArrayList<IRModel> irModels = AssetDatabaseManager.getInstance().getIRModels();
			for (int i = 0; i < modelName.length; i++) {
				String mainNames = modelName[i];
				for(int j=0;j<irModels.size();j++){
					// Only models whose m_code equals a given name get a row; m_format_id and
					// m_rank must parse as ints, or null is returned.
					if(mainNames.equals(irModels.get(j).getM_code())){
						int Id  = irModels.get(j).getId();
						int formatId = Integer.parseInt(irModels.get(j).getM_format_id());
						int rank = Integer.parseInt(irModels.get(j).getM_rank());
						Rank[j][0] = Id;
						Rank[j][1] = rank;
						Rank[j][2] = formatId;
					}
				}
			}
			return Rank;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * @return 得到全表的[FID][MATCHS]
	 */
	private String[][] getAllMachs() {
		try {
			// Indexed directly by fid, so each fid must be below 10000 or the exception leads to
			// null.
			String[][] Machs = new String[10000][2];
			ArrayList<IRFormats> irFormats = AssetDatabaseManager.getInstance().getIRFormats();
			for(int i=0;i<irFormats.size();i++){
				int fid = irFormats.get(i).getFid();
				String matchs = irFormats.get(i).getMatchs();
				Machs[fid][0] = matchs;
				Machs[fid][1] = "0";
			}
			return Machs;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
