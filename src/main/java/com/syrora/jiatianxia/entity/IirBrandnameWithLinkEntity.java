/*
 * Pairs an infrared brand name with an index letter. Setting the name derives the letter from its
 * uppercase pinyin, and getPinYin builds that pinyin from the converter's tokens.
 */
package com.syrora.jiatianxia.entity;

import com.syrora.jiatianxia.utils.LogUtil;
import com.syrora.jiatianxia.view.contactListView.ChineseToEnglish;
import com.syrora.jiatianxia.view.contactListView.ChineseToFirstCharUtil;

import java.util.ArrayList;

/**
 * 红外产商名称和字母联动实体
 * ClassName: IirBrandnameWithLinkEntity 
 *
 */
public class IirBrandnameWithLinkEntity {
	private String na;
	private String[] modelArray;
	/**
	 * Has no setter; only setNa assigns it.
	 */
	private String letter;//存放第一个字母
	
	
	public String getNa() {
		return na;
	}

	public void setNa(String na) {
		this.na = na;
		// Takes the first character of the pinyin, which becomes the letter if it is A to Z and
		// "#" otherwise. A pinyin of LG gives L, and one starting with 3 gives #. A name whose
		// pinyin is empty makes substring throw.
		String firstLetter = getPinYin(na).substring(0, 1).toUpperCase();
		if(firstLetter.matches("[A-Z]")) {
			this.letter = firstLetter;
		} else {
			this.letter = "#";
		}
		
		LogUtil.v("chb116=>","=name=>"+ChineseToEnglish.getFirstSpell(na)+" =letter=>"+ this.letter);
		
		LogUtil.v("chb116=>","=name-2=>"+ getPinYin(na)+ " =letter=>"+ this.letter);
	}

	public String[] getModelArray() {
		return modelArray;
	}

	public void setModelArray(String[] modelArray) {
		this.modelArray = modelArray;
	}
	
	public String getLetter() {
		return letter;
	}
	
	public static String getPinYin(String input) {
		ArrayList<ChineseToFirstCharUtil.Token> tokens = ChineseToFirstCharUtil.HanziToPinyin.getInstance().get(input);
		StringBuilder sb = new StringBuilder();
		// A null or empty token list yields an empty string.
		if (tokens != null && tokens.size() > 0) {
			for (ChineseToFirstCharUtil.Token token : tokens) {
				// type 2: the token has a pinyin conversion in target
				if (2 == token.type) {
					sb.append(token.target);
				} else {
					sb.append(token.source);
				}
			}
		}
		
		return sb.toString().toUpperCase();
	}
}
