/*
 * A plain mutable holder for an id, an image path and text content, which default to -1 and empty
 * strings.
 */
package com.lorsatec.textgram.draft;

public class Model {
	 public 	int id = -1;
	 public 	String imagePath = "";
	 public 	String content = "";

	 public Model(){
		 id = -1;
		 imagePath = "";
		 content = "";
	 }
}
