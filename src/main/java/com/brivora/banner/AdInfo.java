/*
 * Holds one ad's attributes as plain strings, each read and written through a matching getter and
 * setter with no checks or conversion. Every field starts as an empty string, so a getter returns
 * null only after its setter was given null. AdInfoVast extends it with list fields.
 */
package com.brivora.banner;

public class AdInfo {
	
	/**
	 * Empty-string defaults let readers compare or concatenate values without null checks, unless
	 * a setter later stores null.
	 */
	private String image = "";
	private String clickFinal ="";
	private String clickBrivora ="";
	private String pixel ="";
	private String format = "";
	private String in = "";
	private String out = "";
	private String resource = "";
	private String audio = "";
	private String q0= "";
	private String q1= "";
	private String q2= "";
	private String q3= "";
	private String q4= "";
	private String clickPause= "";
	private String cierre= "";
	/**
	 * Reached through getVideoDuration and setVideoDuration, whose names differ in case from this
	 * field.
	 */
	private String videoduration= "";
	private String tiempo= "";
	
	/**
	 * The four directional images and speed keep the same empty-string default and plain accessors
	 * as the fields above.
	 */
	private String imageLeft = "";
	private String imageRight ="";
	private String imageUp ="";
	private String imageDown ="";
	private String speed ="";
	

	public String getSpeed() {
		return speed;
	}
	
	public String getImageLeft() {
		return imageLeft;
	}

	public String getImageRight() {
		return imageRight;
	}

	public String getImageUp() {
		return imageUp;
	}

	public String getImageDown() {
		return imageDown;
	}
	
	public String getResource() {
		return resource;
	}
	
	public String getTiempo() {
		return tiempo;
	}

	public String getClickPause() {
		return clickPause;
	}

	public String getVideoDuration() {
		return videoduration;
	}

	public String getCierre() {
		return cierre;
	}

	public String getIn() {
		return in;
	}

	public String getOut() {
		return out;
	}

	public String getImage() {
		return image;
	}

	public String getClickFinal() {
		return clickFinal;
	}

	public String getClickBrivora() {
		return clickBrivora;
	}

	public String getPixel() {
		return pixel;
	}
	
	public String getFormat() {
		return format;
	}

	public String getAudio() {
		return audio;
	}

	public String getQ0() {
		return q0;
	}

	public String getQ1() {
		return q1;
	}

	public String getQ2() {
		return q2;
	}

	public String getQ3() {
		return q3;
	}
	
	public String getQ4() {
		return q4;
	}

	/**
	 * Setters store the argument exactly as given, with no trimming, validation or null guard.
	 * Values that look numeric, such as speed or q0 to q4, stay text and must be parsed by whoever
	 * reads them.
	 */
	public void setResource(String r) {
		this.resource = r;
	}
	
	public void setVideoDuration(String r) {
		this.videoduration = r;
	}

	public void setIn(String e) {
		this.in = e;
	}

	public void setOut(String s) {
		this.out = s;
	}

	public void setClickPause(String s) {
		this.clickPause = s;
	}

	public void setImage(String i) {
		this.image = i;
	}

	public void setClickFinal(String c) {
		this.clickFinal = c;
	}

	public void setCierre(String c) {
		this.cierre = c;
	}

	public void setClickBrivora(String c) {
		this.clickBrivora = c;
	}

	public void setPixel(String p) {
		this.pixel = p;
	}

	public void setFormat(String f) {
		this.format = f;
	}

	public void setTiempo(String t) {
		this.tiempo = t;
	}

	public void setAudio(String a) {
		this.audio = a;
	}

	public void setQ0(String a) {
		this.q0 = a;
	}

	public void setQ1(String a) {
		this.q1 = a;
	}

	public void setQ2(String a) {
		this.q2 = a;
	}

	public void setQ3(String a) {
		this.q3 = a;
	}

	public void setQ4(String a) {
		this.q4 = a;
	}
	
	public void setSpeed(String s) {
		this.speed = s;
	}
	
	public void setImageLeft(String s) {
		this.imageLeft = s;
	}
	
	public void setImageRight(String s) {
		this.imageRight = s;
	}
	
	public void setImageUp(String s) {
		this.imageUp = s;
	}
	
	public void setImageDown(String s) {
		this.imageDown = s;
	}
}
