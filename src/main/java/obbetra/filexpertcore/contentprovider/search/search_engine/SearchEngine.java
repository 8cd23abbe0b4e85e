/*
 * Contract for indexing the files under a folder, with start and stop calls.
 */
package obbetra.filexpertcore.contentprovider.search.search_engine;

import java.io.File;

/**
 * 搜索引擎：把文件夹下的文件编入索引
 */
public interface SearchEngine {
    void indexFiles(File beginFile);

    void stopSearch();

    void onstart();
}
