/*
 * Plain mutable holder for one network entry's listing data: each getter returns exactly what its
 * setter stored, with no checks or derived values, so a provider fills it field by field and
 * readers see only what was set.
 */
package obbetra.filexpertcore.contentprovider.network;

/**
 * One file or folder of a network store, as its provider reads it.
 */
public class NetWorkFile {
    private int count;
    /**
     * Kept as an int rather than a boolean; nothing here gives its values meaning, so any int that
     * is set comes back unchanged.
     */
    private int isFile;
    private String suffix;
    private String mime;
    /**
     * Until set, size, modifiedDate, count and parent read 0, and the string fields read null.
     */
    private long size;
    private String md5;
    private String fileId;
    private long modifiedDate;
    /**
     * Defaults to false, so an entry whose setter is never called reads as not existing.
     */
    private boolean exist;
    private String path;
    private String fileName;
    private int parent;

    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }
    public int getIsFile() { return isFile; }
    public void setIsFile(int isFile) { this.isFile = isFile; }
    public String getSuffix() { return suffix; }
    public void setSuffix(String suffix) { this.suffix = suffix; }
    public String getMime() { return mime; }
    public void setMime(String mime) { this.mime = mime; }
    public long getSize() { return size; }
    public void setSize(long size) { this.size = size; }
    public String getMd5() { return md5; }
    public void setMd5(String md5) { this.md5 = md5; }
    public String getFileId() { return fileId; }
    public void setFileId(String fileId) { this.fileId = fileId; }
    public long getModifiedDate() { return modifiedDate; }
    public void setModifiedDate(long modifiedDate) { this.modifiedDate = modifiedDate; }
    public boolean isExist() { return exist; }
    public void setExist(boolean exist) { this.exist = exist; }
    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public String getFileName() { return fileName; }
    public void setFileName(String fileName) { this.fileName = fileName; }
    public int getParent() { return parent; }
    public void setParent(int parent) { this.parent = parent; }
}
