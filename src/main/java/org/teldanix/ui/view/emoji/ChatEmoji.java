package org.teldanix.ui.view.emoji;

/**
 * One emoji of the panel: its drawable id and the text code that stands for it in messages.
 */
public class ChatEmoji {

	/**
	 * Drawable resource id. The delete cell in FaceRelativeLayout has face_del_icon here and an
	 * empty character.
	 */
	private final int id;
	private final String character;

	public ChatEmoji(int id, String character) {
		this.id = id;
		this.character = character;
	}

	public int getId() {
		return id;
	}

	public String getCharacter() {
		return character;
	}
}
