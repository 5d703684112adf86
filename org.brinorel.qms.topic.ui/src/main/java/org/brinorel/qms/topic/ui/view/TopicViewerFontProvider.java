/*
 * Picks the tree font so that questions still needing an answer stand out in bold. A question is
 * bold when it is enabled and required and has no selected answer. A grid question is also bold
 * when the first question referenced by its first selected answer is enabled and required and has
 * no rows yet. Every other element gets the default font.
 */
package org.brinorel.qms.topic.ui.view;

import java.util.List;

import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.brinorel.qms.datamodel.Answer;
import org.brinorel.qms.datamodel.Decision;
import org.brinorel.qms.datamodel.Display;
import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.ui.util.WidgetUtil;

public class TopicViewerFontProvider implements IFontProvider {

	/**
	 * @see org.eclipse.jface.viewers.IFontProvider#getFont(java.lang.Object)
	 */
	public Font getFont(Object element) {

		if (element instanceof Question) {
			Question question = (Question) element;
		
			
			// If it is a grid question whose first referenced question is enabled,
			// required and has no rows yet
			if (question
					.getDisplayType().equals(Display.GRID)) {
				// Example: a grid question that has a selected answer, whose first referenced
				// question is enabled, required and rowless, returns bold here. If that referenced
				// question has rows, control falls through to the general test, which gives the
				// default font because the selection is not empty.
				List<Answer> answers =  question.getSelected();
				if(!answers.isEmpty()){
					Answer ans1 = answers.get(0);
					List<Question> questions = ans1.getQuestion();
					if(!questions.isEmpty()){
						Question ques1 = questions.get(0);
						if ((ques1
						.getEnable().equals(Decision.TRUE))
						&& (ques1
								.getRequired().equals(Decision.TRUE))
						&& ques1.getRow().isEmpty()) {
								return WidgetUtil.getFont(SWT.BOLD);
						}
					}
				}
			}
			
			// If the question is enabled, required and unanswered yet
			if ((question
							.getEnable().equals(Decision.TRUE))
					&& (question
							.getRequired().equals(Decision.TRUE))
					&& question.getSelected().isEmpty()) {
					return WidgetUtil.getFont(SWT.BOLD);
			}

		}

		return WidgetUtil.getFont(SWT.DEFAULT);
	}

}
