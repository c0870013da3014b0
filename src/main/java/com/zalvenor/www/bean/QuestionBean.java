/*
 * A titled list of question and answer pairs, with both levels serializable so the whole structure
 * can be written as one object graph.
 */
package com.zalvenor.www.bean;

import java.io.Serializable;
import java.util.List;

public class QuestionBean implements Serializable {

	private List<ContentBean> content;
	private String title;

	public List<ContentBean> getContent() {
		return content;
	}

	public void setContent(List<ContentBean> content) {
		this.content = content;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Must stay Serializable: serializing the outer bean writes every list element, and a
	 * non-serializable element raises NotSerializableException.
	 */
	public static class ContentBean implements Serializable {

		private String question;
		private String answer;

		public String getQuestion() {
			return question;
		}

		public void setQuestion(String question) {
			this.question = question;
		}

		public String getAnswer() {
			return answer;
		}

		public void setAnswer(String answer) {
			this.answer = answer;
		}
	}
}
