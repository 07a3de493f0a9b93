/*
 * Whole shared state of a multiplayer match, turned into UTF-8 JSON bytes and back with Gson.
 */
package at.bs.geo.data.multiplayer;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;

public class MultiplayerGameData {
	public ArrayList<Player> players;
	public String language;
	public boolean gameFinished;
	public String winner;
	public ArrayList<Round> rounds;
	
	
	public MultiplayerGameData() {
		players = new ArrayList<Player>();
		rounds = new ArrayList<Round>();
	}
	
	/**
	 * Decodes the bytes as UTF-8, then Gson fills fields by name; returns null if UTF-8 is
	 * unsupported.
	 */
	public static MultiplayerGameData fromJson(byte[] gameData) {
		String jsonString ="";
		try {
			jsonString = new String(gameData, "UTF-8");
	    } catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}

		Gson gson = new Gson();
		return gson.fromJson(jsonString, MultiplayerGameData.class);
	}
	
	/**
	 * Gson writes every field by name, so renaming one changes the stored format.
	 */
	public static byte[] toJson(MultiplayerGameData gameData) {
		Gson gson = new Gson();
		return gson.toJson(gameData).getBytes(Charset.forName("UTF-8"));
	}
}
