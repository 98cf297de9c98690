/*
 * Builds one TypeInfo summary for each entry of Constant.receive_data, in that order, from the
 * PhoneData held by MyApplication. For photo, music, video and app entries it copies each item's
 * name and path, then getAllFileSize sums the on-disk sizes of those paths, and num becomes the
 * path count. Contact and SMS entries carry no paths: num is the list length, size is set to 1 and
 * the status is already MSG_FINISH. An entry that matches none of the six constants still adds a
 * TypeInfo left as constructed.
 */
package com.example.xender.exchange.utils;

import com.example.xender.activity.base.MyApplication;
import com.example.xender.bean.AppInfo;
import com.example.xender.bean.MusicInfo;
import com.example.xender.bean.PhoneData;
import com.example.xender.bean.PhotoInfo;
import com.example.xender.bean.PhotosInfo;
import com.example.xender.bean.VideoInfo;
import com.example.xender.exchange.bean.ContactInfoBean;
import com.example.xender.exchange.bean.SmsInfo;
import com.example.xender.exchange.bean.TypeInfo;
import com.example.xender.utils.Constant;
import com.example.xender.utils.Mlog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileUtil {
    /**
     * PhoneData is fetched once and reused for every entry, so a duplicate entry in receive_data
     * yields a duplicate summary.
     */
    public static ArrayList<TypeInfo> getListData(){
        ArrayList<TypeInfo> infos=new ArrayList<TypeInfo>();
        PhoneData phoneData = MyApplication.getInstance().getPhoneData();
        for (String receive : Constant.receive_data) {
            TypeInfo typeInfo=new TypeInfo();
            if(Constant.PHOTO.equals(receive)){
                List<PhotosInfo> photoslist = phoneData.getPhotoslist();
                typeInfo.type=TypeInfo.PHOTO;
                typeInfo.typeStr=Constant.PHOTO;
                // Each PhotosInfo lists its paths in path_list and keeps the PhotoInfo for each
                // path in photoMap, so names and paths are appended in path_list order and
                // fileNames stays index-aligned with filePaths.
                for(PhotosInfo infos_photo:photoslist){//循环得到所有文件
                    for(String path:infos_photo.getPath_list()){
                        PhotoInfo photoInfo = infos_photo.getPhotoMap().get(path);
                        typeInfo.fileNames.add(photoInfo.fullName);
                        Mlog.e("getListData","photo.fullName="+photoInfo.fullName);
                        typeInfo.filePaths.add(photoInfo.path);
                        Mlog.e("getListData","photo.path="+photoInfo.path);
                    }
                }
                // Sizes are summed only after the loop because getAllFileSize reads filePaths; num
                // counts every path, including ones whose file is gone.
                getAllFileSize(typeInfo);
                typeInfo.num=typeInfo.filePaths.size();
            }
            else if(Constant.MUSIC.equals(receive)){
                List<MusicInfo> musicList = phoneData.getMusicList();
                typeInfo.type=TypeInfo.MUSIC;
                typeInfo.typeStr=Constant.MUSIC;
                for(MusicInfo info:musicList){
                    typeInfo.fileNames.add(info.fullName);
                    // The music path comes from getFileUrl(); getAllFileSize opens it with new
                    // File, so it only adds to size when it names an existing regular file.
                    typeInfo.filePaths.add(info.getFileUrl());
                }
                getAllFileSize(typeInfo);
                typeInfo.num=typeInfo.filePaths.size();
            }
            else if(Constant.VIDEO.equals(receive)){
                List<VideoInfo> videoList=phoneData.getVideoList();
                typeInfo.type=TypeInfo.VIDEO;
                typeInfo.typeStr=Constant.VIDEO;
                for(VideoInfo info:videoList){
                    typeInfo.fileNames.add(info.fullName);
                    typeInfo.filePaths.add(info.path);
                }
                getAllFileSize(typeInfo);
                typeInfo.num=typeInfo.filePaths.size();
            }
            else if(Constant.APP.equals(receive)){
                List<AppInfo> appList=phoneData.getAppList();
                typeInfo.type=TypeInfo.APP;
                typeInfo.typeStr=Constant.APP;
                for(AppInfo appInfo:appList){
                    typeInfo.fileNames.add(appInfo.fullName);
                    typeInfo.filePaths.add(appInfo.path);
                }
                getAllFileSize(typeInfo);
                typeInfo.num=typeInfo.filePaths.size();
            }
            else if(Constant.CONTACT.equals(receive)){
                List<ContactInfoBean> contactList=phoneData.getContactList();
                typeInfo.type=TypeInfo.CONTACT;
                typeInfo.typeStr=Constant.CONTACT;
                typeInfo.statue=TypeInfo.MSG_FINISH;
                typeInfo.num=contactList.size();
                typeInfo.size=1;
            }
            else if(Constant.SMS.equals(receive)){
                List<SmsInfo> smsList=phoneData.getSmsList();
                typeInfo.type=TypeInfo.SMS;
                typeInfo.typeStr=Constant.SMS;
                typeInfo.num=smsList.size();
                typeInfo.statue=TypeInfo.MSG_FINISH;
                typeInfo.size=1;
            }
            infos.add(typeInfo);
        }

        return infos;
    }
    /**
     * Adds the byte length of each path that exists and is a regular file to whatever
     * typeInfo.size already holds; missing paths and directories are skipped without error. For
     * example, three paths where one no longer exists and the others hold 100 and 250 bytes raise
     * size by 350, and calling this twice on one TypeInfo counts the files twice.
     */
    public static void getAllFileSize(TypeInfo typeInfo){
        int count=typeInfo.filePaths.size();
        for(int i=0;i<count;i++){
            File file=new File(typeInfo.filePaths.get(i));
            Mlog.e("tag","路径"+typeInfo.filePaths.get(i));
            if(file.exists() && file.isFile()){
                typeInfo.size+=file.length();//真实大小
                Mlog.e("tag","大小"+file.length());
            }
        }
    }
}
