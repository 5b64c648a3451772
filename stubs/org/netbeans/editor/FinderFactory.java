/* Stand-in for the IDE editor's FinderFactory: the finder of the visual column. */
package org.netbeans.editor;

public class FinderFactory {

    private FinderFactory() {
    }

    /** Counts the visual column from the find start to its end, tabs expanded to the tab size. */
    public static class PosVisColFwdFinder implements Finder {

        private int tabSize = 8;
        private int visCol;

        public void setTabSize(int tabSize) {
            this.tabSize = tabSize;
        }

        public int getVisCol() {
            return visCol;
        }

        public int find(int startOffset, String text) {
            visCol = 0;
            for (int i = 0; i < text.length(); i++) {
                visCol = text.charAt(i) == '\t' ? (visCol / tabSize + 1) * tabSize : visCol + 1;
            }
            return startOffset + text.length();
        }
    }
}
