package com.milavik.awd.util;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Simple utility class to implement a simple hash type map.
 * 
 * This implemenation is used to initialize a HashMap from an ascii text file.
 * As an extention, the map is stored in both directions.  So both, k->v and v->k can be referenced.
 * 
 * Example:
 * 
 *   Std_Field=Std Field
 *   
 *   This would result with two entries in the hash map with the values:
 *   
 *   map.get("Std_Field") -> "Std Field"
 *   map.get("Std Field") -> "Std_Field"
 *   
 */
public class StringTable {

	/**
	 * Holds both key-to-value and value-to-key entries, so a later line can overwrite either
	 * direction.
	 */
	private Map map;
	
	public StringTable() {
		map = new HashMap();
	}

	public StringTable(String file) throws IOException, FileNotFoundException {
		this();
		load(file);
	}

	public void load(String file) throws IOException, FileNotFoundException {
		// load replaces all entries; add merges into them.
		map.clear();
		add(file);
	}
	
	public void add(String file) throws IOException, FileNotFoundException {
		// An exception from add(in) skips the closes below, leaving the file open.
		FileReader fileReader = new FileReader(file);
		BufferedReader in = new BufferedReader(fileReader);
		add(in);
		in.close();
		fileReader.close();
	}
	
	public void addFromString(String list) throws IOException, FileNotFoundException {
		// create an inputstream from the String
		StringReader listReader = new StringReader(list);
		BufferedReader in = new BufferedReader(listReader);
		add(in);
		in.close();
		listReader.close();
	}
	
	public void add(BufferedReader in) throws IOException {
		String line;
		int idx;
		String name, value;
		while (true) {
			line = in.readLine();
			if (line == null) return;
			
			idx = line.indexOf('=');
			// Lines without '=' are ignored; names and values are trimmed. "a=b" then "b=c" leaves
			// b mapped to c, not a.
			if (idx != -1) {
				name = line.substring(0, idx).trim();
				value = line.substring(idx+1).trim();
				map.put(name, value);
				map.put(value, name);
			}
		}
	}

	public String get(String arg1) {
		return (String) map.get(arg1);
	}

	/**
	 * Looks up the decimal text of the int, so 5 matches the key "5".
	 */
	public String get(int arg1) {
		return (String) map.get(Integer.toString(arg1));
	}

	public int size() {
		return map.size();
	}
	
	public String toString() {
		return map.toString();
	}
}
