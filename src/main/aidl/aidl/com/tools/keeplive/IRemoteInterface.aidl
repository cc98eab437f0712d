package aidl.com.tools.keeplive;

interface IRemoteInterface {
    String getName();
}
