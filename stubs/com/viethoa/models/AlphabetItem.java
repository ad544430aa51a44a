// Stand-in for the fast scroller's com.viethoa.models.AlphabetItem (its library can't be had
// here): one letter of the alphabet and the list position it leads to.
package com.viethoa.models;

public class AlphabetItem {
    public int position;
    public String word;
    public boolean isActive;

    public AlphabetItem(int position, String word, boolean isActive) {
        this.position = position;
        this.word = word;
        this.isActive = isActive;
    }
}
