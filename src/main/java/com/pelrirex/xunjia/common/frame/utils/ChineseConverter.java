/*
 * Translates words through a dictionary read from a GBK text file into a ConfigProperties and
 * cached in a static field. convertWithDefault loads the file at dictPath on first use. convert
 * then looks the word up and returns the default when the word is empty, the dictionary is null or
 * the key is absent.
 */
package com.pelrirex.xunjia.common.frame.utils;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class ChineseConverter {
	private static String dictPath =  AppConfig.langDir  + "/zh.txt" ;
	private static ConfigProperties dictionary = null;
	
	
	/**
	 * Loads only while the cache is null, so after one successful load every later call returns
	 * that dictionary whatever path it passes. A failed load leaves null, and the load is tried
	 * again on the next call.
	 */
	public static ConfigProperties getDictionary(String path){
		if(dictionary == null){
			dictionary = loadDictionary(path);
		}
		return dictionary;
	}
	
	
	public static ConfigProperties loadDictionary(String dictPath){
		if (TextUtils.isEmpty(dictPath)) {
			return null;
		}
		if (!CommUtil.isFileExists(dictPath)) {
			return null;
		}
		ConfigProperties dict = null;
		BufferedReader br = null;
		try {
			// the dictionary file is GBK encoded
			br = new BufferedReader(new InputStreamReader(new FileInputStream(dictPath),"gbk"));
			// Created only after the reader opens, so a failure to open yields null, while a
			// failure inside load still returns this non-null object.
			dict = new ConfigProperties();
			dict.load(br);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return dict;
	}
	
	
	/**
	 * Passes no default, so a missing word, key or dictionary gives null.
	 */
	public static String convertWithDefault(String word){
		ConfigProperties dict = getDictionary(dictPath);
		return convert(word,dict);
	}
	
	public static String convert(String word, ConfigProperties dict, String defaultValue){
		if (TextUtils.isEmpty(word)) {
			return defaultValue;
		}
		if(dict == null){
			return defaultValue;
		}
		
		
		return dict.getProperty(word, defaultValue);
	}
	
	public static String convert(String word, ConfigProperties dict) {
		return convert(word, dict,null);
	}
	
}
