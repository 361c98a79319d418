/*
 * Callbacks for downloaded text: DownloadFile calls setXMLFile for type xml and setFile otherwise.
 */
package com.fenravo.hockeynl;

public interface DownloadListInterface {

    public void setFile(String fileString);

    public void setXMLFile(String fileString);

    public void errorDownload(String errorMessage);

}
