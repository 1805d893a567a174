/*
 * Searches a folder tree depth-first for a file with the given name and returns the path of the
 * folder that holds it, starting with the starting folder's own name, or null if nothing matches.
 * For a start of "src" and a match at src/x/A.java, the result is "src/x".
 */
package jp.co.solnelin.stc.util.io;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * ファイル名からパス込みのファイルをサーチします。
 * 
 * 使い方：
 * FileSearch fs = new FileSearch("e:/dev/java/crm/src","FileSearch.java");
 * System.out.println(fs.search());
 *
 */
public class FileSearch extends File {
    String searchName = null;

    public FileSearch(String path, String fileName) {
        super(path);
        searchName = fileName;
    }

    private List searchList() {
        String files[] = super.list();
        List list = new ArrayList();
        // A folder that cannot be listed (missing or unreadable) gives null and is skipped.
        for (int i = 0; files != null && i < files.length; i++) {
            File file = new File(this.toString() + "/" + files[i]);
            if (file.isDirectory()) {
                list.add(files[i]);
            } else if (files[i].equals(searchName)) {
                // A match replaces the subdirectories gathered so far, so search sees only the
                // match and stops descending here.
                list = new ArrayList();
                list.add(files[i]);
                return list;
            }
        }
        return list;
    }

    public String search() {
        List list = searchList();
        Iterator i = list.iterator();
        while (i.hasNext()) {
            String name = (String) i.next();
            if (name.equals(searchName)) {
                // 完了
                return this.getName();
            } else {
                // Recurses into each subdirectory in listing order; the first hit wins.
                String search = new FileSearch(this.toString() + "/" + name, searchName)
                        .search();
                if (search != null) {
                    return this.getName() + "/" + search;
                }
            }
        }
        return null;
    }

    /**
     * Runs one search over a fixed path and prints the result.
     */
    public static void main(String argv[]) throws Exception {
        FileSearch fs = new FileSearch("e:/dev/java/crm/src", "FileSearch.java");
        System.out.println(fs.search());
    }
}
