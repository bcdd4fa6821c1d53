/*
 * Declares an empty public class with no fields, methods or supertype beyond Object.
 */
package hk.m4s.healthRecords.channel.user;

public class VideoActivity {

}
