package org.brinorel.qms.topic.ui.view;

import java.util.List;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.brinorel.qms.datamodel.Answer;
import org.brinorel.qms.datamodel.Decision;
import org.brinorel.qms.datamodel.Display;
import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.datamodel.Row;

/**
 * Hides questions from the tree; every non-question element passes.
 */
public class QuestionFilter extends ViewerFilter {

	/**
	 * @see org.eclipse.jface.viewers.ViewerFilter#select(org.eclipse.jface.viewers.
	 * Viewer, java.lang.Object, java.lang.Object)
	 */
	
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if(!(element instanceof Question)){return true;}
		Question question = (Question)element;
		// Grid questions: decided by the rows of the first question
		// referenced by the first selected answer.
		if(question.getDisplayType().equals(Display.GRID)){
			// A grid question is hidden once the first question referenced by its first answer has
			// rows. With no selected answer or no referenced question, it falls through to the
			// general rule below.
			List<Answer> answers =  question.getSelected();
			if(!answers.isEmpty()){
				Answer ans1 = answers.get(0);
				List<Question> questions = ans1.getQuestion();
				if(!questions.isEmpty()){
					Question ques1 = questions.get(0);
					List<Row> rows = ques1.getRow();
					if(rows.isEmpty()){
						/*  If this is the case, it is a new row and this question
						 *  should be displayed as a question with a regular check box. 
						 */
						return true;
					}
					return false;
				}
			}
		}
		/* Hide the question if it is already answered
		 * or if the variable question.enable equals false.
		 */
		if(question.getEnable().equals(Decision.FALSE) ||
				!question.getSelected().isEmpty()){
			// Hidden when enable is FALSE or at least one answer is selected.
			return false;
		} 
		return true;
	}

}
