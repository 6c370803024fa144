/*
 * Fills a note/update request from a PostDetail. It takes the note id as noid, and the header
 * title and the whole note's JSON string as the named fields title and contents.
 */
package com.lorvara.spotter.datacenter;

import com.lorvara.callback.LabeledField;
import com.lorvara.callback.NamedField;

public class NoteUpdateRequest extends ApiRequest {
	@LabeledField(value = "noid")
	String noteId;
	
	@NamedField(value = "title")
	String title;
	
	@NamedField(value = "contents")
	String contents;

	public void fillFromNote(PostDetail note){
		if(note != null){
			// Prefixing with an empty string converts the numeric id to text; 42 becomes "42".
			noteId = "" + note.getNoId();
			
			ContentHeader contentHeader = note.getHeader();
			// With no header, title keeps its previous value, which is null on a fresh request.
			if(contentHeader != null){
				title = contentHeader.getTitle();
			}
			
			// The whole note is serialised, header included, not just its body.
			contents = note.toJsonString();
		}
	}
	
	@Override
	public String getPath(){
		return RemoteServer.getInstance().getApiHost() + "/note/update" + "?" + getQueryString();
	}
}
