/*
 * Extracts the cropped picture width and height from an H.264 sequence parameter set NAL unit.
 * parse checks the NAL header, removes emulation-prevention bytes (the 03 in each 00 00 03) if the
 * payload has any, and passes a H264BitStreamReader positioned at profile_idc to parseSps.
 * parseSps reads the syntax fields in order, skips the ones it does not need, and computes the
 * size from macroblock counts and cropping offsets. A read past the end, a count above 1024 or a
 * wrong NAL type yields null instead of an exception.
 */
package com.vk.media.recorder.impl.utils;

import java.nio.ByteBuffer;

public class H264SpsInfo {
    /**
     * Picture size in pixels after cropping; only parseSps sets these fields.
     */
    public int width;
    public int height;

    public static H264SpsInfo parse(byte[] sps, int size) {
        try {
            H264BitStreamReader bsr = new H264BitStreamReader(sps, size);
            // The first byte is the NAL header; its low five bits are nal_unit_type, and 7 marks a
            // sequence parameter set.
            int nalHeader = bsr.readByte();
            int nalUnitType = nalHeader & 0x1f;
            if (nalUnitType != 0x07){
                return null;
            }
            // If the payload has no 00 00 03, the first reader is reused, since it is already past
            // the header byte; otherwise the payload is copied so the escape bytes can be removed
            // without changing the caller's array.
            if (isEscapeFree(sps, 1, size - 1)) {
                return parseSps(bsr);
            } else {
                ByteBuffer bb = ByteBuffer.allocate(size - 1);
                bb.put(sps, 1, size - 1);

                removeEmulationBytes(bb);
                // The new reader's size is the buffer position, which removeEmulationBytes lowers
                // by one for each removed byte, so the leftover bytes at the end of the array are
                // not read.
                bsr = new H264BitStreamReader(bb.array(), bb.position());
                return parseSps(bsr);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads only enough of a scaling list to move past it. Each delta is added to the previous
     * scale modulo 256, and a result of 0 ends the list early: from 8, a delta of -8 gives (8 - 8
     * + 256) % 256 = 0, so the loop stops after one read.
     */
    private static void skipScalingList(H264BitStreamReader bsr, int size) throws H264BitStreamReader.H264BitStreamReaderException {
        int lastScale = 8;
        int nextScale = 8;

        for (int i = 0; i < size; i++) {
            if (nextScale != 0) {
                int deltaScale = bsr.readSignedExpGolomb();
                nextScale = (lastScale + deltaScale + 256) % 256;
            }
            if (nextScale == 0) {
                break;
            }
            lastScale = nextScale;
        }
    }

    /**
     * Removes the 03 from each 00 00 03 and shrinks position to match. The i += 1 plus the loop
     * increment skips past the zeros, so the next scan starts at the byte that shifted in.
     */
    private static void removeEmulationBytes(ByteBuffer bb) {
        // Fewer than three bytes cannot hold the 00 00 03 pattern.
        if (bb.position() < 3) {
            return;
        }

        for (int i = 0, length = bb.position() - 3; i <= length; ++i) {
            if (bb.get(i) == 0 && bb.get(i + 1) == 0 && bb.get(i + 2) == 3) {
                removeByte(bb, i + 2);
                // The buffer has shrunk by one byte, so the scan limit is recomputed from the new
                // position.
                length = bb.position() - 3;
                i += 1;
            }
        }
    }

    /**
     * Shifts every byte after offset one place left and lowers the position by one, so 00 00 03 01
     * with offset 2 becomes 00 00 01 with position 3; an offset at or past the position changes
     * nothing.
     */
    private static void removeByte(ByteBuffer bb, int offset) {
        if (offset < bb.position()) {
            System.arraycopy(bb.array(), offset + 1, bb.array(), offset, bb.position() - offset - 1);
            bb.position(bb.position() - 1);
        }
    }

    private static boolean skipHrdParameters(H264BitStreamReader bsr) throws H264BitStreamReader.H264BitStreamReaderException {
        int cpb_cnt_minus1;
        cpb_cnt_minus1 = bsr.readExpGolomb();
        // A count above 1024 counts as corrupt data, and parseSps then returns null instead of
        // running a long loop.
        if (cpb_cnt_minus1 > 1024) {
            return false;
        }
        bsr.skipBits(8); //bit_rate_scale, cpb_size_scale
        int i;
        // Each of the cpb_cnt_minus1 + 1 entries holds two Exp-Golomb values and one flag bit.
        for (i = 0; i <= cpb_cnt_minus1; i++) {
            bsr.readExpGolomb(); //bit_rate_value_minus1[i]
            bsr.readExpGolomb(); //cpb_size_value_minus1[i]
            bsr.skipBits(1); //cbr_flag[i]
        }
        // initial_cpb_removal_delay_length_minus1, cpb_removal_delay_length_minus1,
        // dpb_output_delay_length_minus1, time_offset_length
        bsr.skipBits(20);

        return true;
    }

    /**
     * Returns false at the first 00 00 03 that starts at offset or later; a length under 3 always
     * returns true.
     */
    private static boolean isEscapeFree(byte[] bytes, int offset, int length) {
        if (length >= 3) {
            for (int i = offset, size = length - 3; i <= size; ++i) {
                if (bytes[i] == 0 && bytes[i + 1] == 0 && bytes[i + 2] == 3) {
                    return false;
                }
            }
        }
        return true;
    }

    private static H264SpsInfo parseSps(H264BitStreamReader bsr) {
        try {
            int profile_idc = bsr.readByte();
            bsr.skipBits(16); // constraint_set flags, level_idc
            bsr.readExpGolomb(); // seq_parameter_set_id
            // Only these profile_idc values carry the chroma format, bit depth and scaling matrix
            // fields; other profiles go straight to log2_max_frame_num_minus4.
            if (profile_idc == 100 || profile_idc == 110 || profile_idc == 122 || profile_idc == 244 || profile_idc == 44 || profile_idc == 83 || profile_idc == 86 || profile_idc == 118 || profile_idc == 128 || profile_idc == 138 || profile_idc == 144) {
                int chroma_format_idc = bsr.readExpGolomb();

                if (chroma_format_idc == 3) {
                    bsr.skipBits(1); // separate_colour_plane_flag
                }

                bsr.readExpGolomb(); // bit_depth_luma_minus8
                bsr.readExpGolomb(); // bit_depth_chroma_minus8
                bsr.skipBits(1); // qpprime_y_zero_transform_bypass_flag

                int seq_scaling_matrix_present_flag = bsr.readBit();
                if (seq_scaling_matrix_present_flag != 0) {
                    // Twelve lists are used when chroma_format_idc is 3, otherwise eight; the
                    // first six hold 16 coefficients and the rest hold 64.
                    int limit = (chroma_format_idc != 3) ? 8 : 12;

                    for (int i = 0; i < limit; i++) {
                        int seq_scaling_list_present_flag = bsr.readBit();
                        if (seq_scaling_list_present_flag != 0) {
                            if (i < 6) {
                                skipScalingList(bsr, 16);
                            } else {
                                skipScalingList(bsr, 64);
                            }
                        }
                    }
                }
            }

            bsr.readExpGolomb(); // log2_max_frame_num_minus4
            int pic_order_cnt_type = bsr.readExpGolomb();
            if (pic_order_cnt_type == 0) {
                bsr.readExpGolomb(); // log2_max_pic_order_cnt_lsb_minus4
            } else if (pic_order_cnt_type == 1) {
                bsr.skipBits(1); // delta_pic_order_always_zero_flag
                bsr.readSignedExpGolomb(); // offset_for_non_ref_pic
                bsr.readSignedExpGolomb(); // offset_for_top_to_bottom_field

                int limit = bsr.readExpGolomb();
                // Caps the offset_for_ref_frame count so corrupt data cannot drive a long loop.
                if (limit > 1024) return null;

                for (int i = 0; i < limit; i++) {
                    bsr.readSignedExpGolomb(); // offset_for_ref_frame[i]
                }
            }

            bsr.readExpGolomb(); // num_ref_frames
            bsr.skipBits(1); // gaps_in_frame_num_value_allowed_flag

            int pic_width_in_mbs_minus1 = bsr.readExpGolomb();
            int pic_height_in_map_units_minus1 = bsr.readExpGolomb();
            int frame_mbs_only_flag = bsr.readBit();
            if (frame_mbs_only_flag == 0) {
                bsr.skipBits(1); // mb_adaptive_frame_field_flag
            }
            bsr.skipBits(1); // direct_8x8_inference_flag

            int frame_cropping_flag = bsr.readBit();
            int crop_left = 0;
            int crop_right = 0;
            int crop_top = 0;
            int crop_bottom = 0;

            if (frame_cropping_flag != 0) {
                crop_left = bsr.readExpGolomb();
                crop_right = bsr.readExpGolomb();
                crop_top = bsr.readExpGolomb();
                crop_bottom = bsr.readExpGolomb();
            }

            H264SpsInfo info = new H264SpsInfo();
            // Macroblock count times 16, minus cropping counted in units of two pixels. For
            // 1920x1080, pic_width_in_mbs_minus1 of 119 gives 1920; 68 map units with
            // frame_mbs_only_flag 1 give 1088, and crop_bottom 4 takes off 8, giving 1080.
            info.width = ((pic_width_in_mbs_minus1 + 1) * 16) - ((crop_left * 2) + (crop_right * 2));
            // When frame_mbs_only_flag is 0, the factor 2 - 0 doubles the height in map units.
            info.height = ((2 - frame_mbs_only_flag) * (pic_height_in_map_units_minus1 + 1) * 16) - ((crop_top * 2) + (crop_bottom * 2));

            // The size is complete at this point. The VUI fields below are only stepped over, but
            // a read failure or a bad HRD count there still makes the method return null.
            int vui_parameters_present_flag = bsr.readBit();

            if (vui_parameters_present_flag == 0) {
                return info;
            }

            int aspect_ratio_info_present_flag = bsr.readBit();
            if (aspect_ratio_info_present_flag != 0) {
                int aspect_ratio_idc = bsr.readByte();
                // An aspect_ratio_idc of 255 is followed by a 16-bit sample aspect width and a
                // 16-bit height.
                if (aspect_ratio_idc == 255) {
                    bsr.skipBits(32);
                }
            }


            // overscan
            if (bsr.readBit() != 0) {
                bsr.skipBits(1); // overscan_appropriate_flag
            }

            // video signal type
            if (bsr.readBit() != 0) {
                bsr.skipBits(4); // video_format/video_full_range_flag
                // color_description
                if (bsr.readBit() != 0) {
                    // colour_primaries, transfer_characteristics and matrix_coefficients, one byte
                    // each.
                    bsr.skipBits(24);
                }
            }

            // chroma
            if (bsr.readBit() != 0) {
                bsr.readExpGolomb(); // chroma_sample_loc_type_top_field
                bsr.readExpGolomb(); // chroma_sample_loc_type_bottom_field
            }

            // timing: num_units_in_tick, time_scale, fixed_frame_rate
            if (bsr.readBit() != 0) {
                // A 32-bit num_units_in_tick, a 32-bit time_scale and a 1-bit
                // fixed_frame_rate_flag.
                bsr.skipBits(65);
            }

            int nal_hrd_parameters_present_flag = bsr.readBit();
            if (nal_hrd_parameters_present_flag != 0) {
                if (!skipHrdParameters(bsr)) {
                    return null;
                }
            }
            int vcl_hrd_parameters_present_flag = bsr.readBit();
            if (vcl_hrd_parameters_present_flag != 0) {
                if (!skipHrdParameters(bsr)) {
                    return null;
                }
            }
            // A single low_delay_hrd_flag follows if either HRD block was present.
            if (nal_hrd_parameters_present_flag != 0 || vcl_hrd_parameters_present_flag != 0) {
                bsr.skipBits(1); // low_delay_hrd_flag
            }
            bsr.skipBits(1); // pic_struct_present_flag


            // bitstream_restriction_flag
            if (bsr.readBit() != 0) {
                bsr.skipBits(1); // motion_vectors_over_pic_boundaries_flag
                bsr.readExpGolomb(); // max_bytes_per_pic_denom
                bsr.readExpGolomb(); // max_bits_per_mb_denom
                bsr.readExpGolomb(); // log2_max_mv_length_horizontal
                bsr.readExpGolomb(); // log2_max_mv_length_vertical
                bsr.readExpGolomb(); // num_reorder_frames
                bsr.readExpGolomb(); // max_dec_frame_buffering
            }
            return info;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception; as in parse, every failure appears to the caller as
        // null.
        return null;
    }
}
