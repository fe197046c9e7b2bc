/*
 * Runs two checks from the command line. main decompresses a fixed byte array with
 * BLEDataDecompressAlgorithm.phoneDecompressData, using a new ParseResult. It prints the input
 * length, the decompressed shorts joined with commas, and their count. It then calls
 * resetPreReupload to show how the zip name of the previous segment is built.
 */
package com.test;

import com.sollatix.redesign.bluetooth.char4.download.BLEDataDecompressAlgorithm;
import com.sollatix.redesign.bluetooth.char4.lead.ParseResult;

public class TestForjava {

    private static final String TAG = "TestForjava";
    public static void main(String[] args) {
        byte[] short_byte = new byte[]{
                -9,-40,0,3,2,-48,40,0,2,0,36,34,-128,-62,-38,0,-69,10,0,0,81,
                1,12,48,0,-57,32,4,-9,-39,0,7,10,48,-47,-46,98,-63,-56,-93,-105,53,
                -4,49,-120,-111,26,36,40,32,32,64,-127,4,4,8,16,32,64,-126,2,4,8,
                32,64,65,1,6,8,16,32,96,-63,-125,7
        };

        System.out.println("len = "+short_byte.length);

        // A fresh ParseResult is passed each run, so no state is carried over between calls.
        short[] dds = BLEDataDecompressAlgorithm.phoneDecompressData(short_byte,new ParseResult());

        StringBuilder builder = new StringBuilder();
        for(int i=0;i<dds.length;i++){
            builder.append(dds[i]);
            builder.append(",");
        }

        System.out.println("dds = "+builder.toString());
        System.out.println("dds.len = "+dds.length);

        resetPreReupload();

    }

    /** 计算前一个片段的zip文件名 */
    private static void resetPreReupload(){
        try{
            String curZipName = "S1C330070B-1579190420_seg-1.zip";
            // The name must contain "_seg-" exactly once, giving two parts; any other count skips
            // the rest without output.
            String[] in = curZipName.split("_seg-");
            final String key = "_seg-";
            if(in.length==2){
                // With the sample name, in[1] is "1.zip" and splitting on ".zip" leaves "1".
                String segTs = in[1].split(".zip")[0]; //片段序号
                int curSeg = Integer.parseInt(segTs) ;
                //存在前一个片段
                if(curSeg>0) {
                    // Replaces "_seg-1.zip" with "_seg-0.zip", so the printed name differs from
                    // the sample only in the segment number.
                    String preZipName = curZipName.replace(key.concat(in[1]),key.concat(String.valueOf(curSeg-1).concat(".zip")));
                    System.out.println("preZipName = "+preZipName);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }




}
