/*
 * Holds one Question together with two lists of Package objects, one for the yes answer and one
 * for the no answer, as a plain mutable holder. The constructor and setters store the given list
 * references directly, so any later change a caller makes to those lists is seen through the
 * getters.
 */
package net.brivaria.enin9diet;

import java.util.ArrayList;

public class QuestionPackages {
    ArrayList<Package> yes_packages;
    ArrayList<Package> no_packages;
    Question question;

    public QuestionPackages(ArrayList<Package> yes_packages, ArrayList<Package> no_packages, Question question) {
        this.yes_packages = yes_packages;
        this.no_packages = no_packages;
        this.question = question;
    }

    public ArrayList<Package> getYes_packages() {
        return yes_packages;
    }

    public void setYes_packages(ArrayList<Package> yes_packages) {
        this.yes_packages = yes_packages;
    }

    public ArrayList<Package> getNo_packages() {
        return no_packages;
    }

    public void setNo_packages(ArrayList<Package> no_packages) {
        this.no_packages = no_packages;
    }

    public Question getQuestion() {
        return question;
    }

    public void setQuestion(Question question) {
        this.question = question;
    }
}
