package com.telretor.meione.entity;

/**
 * 表情: a drawable id with the text that stands for it in a message.
 */
public class ChatEmoji {

	// 表情资源图片 id
	private int id;
	// 表情对应的文字, e.g. "[微笑]"
	private String character;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCharacter() {
		return character;
	}

	public void setCharacter(String character) {
		this.character = character;
	}
}
