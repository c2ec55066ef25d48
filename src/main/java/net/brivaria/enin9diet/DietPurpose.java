/*
 * The questions of one diet purpose: the question keys and, at the same index, each question
 * with its yes and no packages. The lists are kept as given.
 */
package net.brivaria.enin9diet;

import java.util.ArrayList;
import java.util.List;

public class DietPurpose {
    ArrayList<String> questions_keys;
    ArrayList<QuestionPackages> question_packages;

    public DietPurpose(ArrayList<String> questions_keys,
                       ArrayList<QuestionPackages> question_packages) {
        this.questions_keys = questions_keys;
        this.question_packages = question_packages;
    }

    public List<String> getQuestions_keys() {
        return questions_keys;
    }

    public List<QuestionPackages> getQuestion_packages() {
        return question_packages;
    }
}
