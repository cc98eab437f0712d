package aidl.com.tools.keeplive;

interface ILocalInterface {
    String getName();
}
