package com.lorvara.spotter.datacenter;

/**
 * A row of a comment screen: the take-part itself, a comment, a marker row of a given type, or a question
 * and answer that keeps whether it is open.
 */
public class CommentItem {
	int type;
	TakePart takePart;
	Comment comment;
	String title;
	String description;
	boolean expanded;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public TakePart getTakePart() {
		return takePart;
	}

	public void setTakePart(TakePart takePart) {
		this.takePart = takePart;
	}

	public Comment getComment() {
		return comment;
	}

	public void setComment(Comment comment) {
		this.comment = comment;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}
}
