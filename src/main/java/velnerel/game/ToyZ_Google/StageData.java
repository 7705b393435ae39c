package velnerel.game.ToyZ_Google;

import java.io.UnsupportedEncodingException;

import velnerel.lib.AssetStreams;
import velnerel.lib.GameBitmap;
import velnerel.lib.GameView;

/**
 * 스테이지 리소스 로더.
 *
 * 역할: 특정 스테이지의 배경/레이어/텍스트 등 에셋을 묶어서 메모리에 적재하고, 사용이 끝나면 자원을 정리한다.<br>
 * 동작 포인트:
 * <ul>
 *   <li>비트맵 로드는 {@link AssetStreams#loadImage(int)}를 사용하며, {@link GameView#isHighResolution()}에 따라 지도 엔트리를 선택한다.</li>
 *   <li>텍스트는 {@link Crypt#decrypt(byte[], int)}로 복호화 후 문자열로 변환한다.</li>
 *   <li>로드한 객체는 사용 후 {@link #release()}에서 명시적으로 해제한다.</li>
 * </ul>
 */
public final class StageData {
    private String title; // 복호화된 스테이지 제목
    private GameBitmap layerA; // 배경 1
    private GameBitmap layerB; // 배경 2
    private byte[] rawData; // 스테이지 전용 추가 데이터

    /**
     * 스테이지 이름/경로 기반 자원 스트림에서 지정된 이미지 레이어를 읽어온다.
     * @param stageId 스테이지 식별자
     * @param entryIndex 스트림 내부의 엔트리 인덱스
     * @return 비트맵 또는 null(스트림을 열지 못한 경우)
     */
    private static GameBitmap openStageMap(int stageId, int entryIndex) {
        // Tries the numeric stage key first and falls back to txtStage/<id>. The stream is closed
        // on either success. Returns null if neither source opens.
        AssetStreams streams = new AssetStreams();
        GameBitmap bitmap = null;
        if (streams.openFile(String.valueOf(stageId))) {
            // 문자열 형태의 스테이지 키로 연결 성공
            bitmap = streams.loadImage(entryIndex); // 비트맵 이미지 추출
            streams.close();
        } else if (streams.openAsset("txtStage/" + stageId)) {
            // 에셋 경로로 폴백
            bitmap = streams.loadImage(entryIndex); // 비트맵 이미지 추출
            streams.close();
        }
        return bitmap;
    }

    /**
     * 텍스트/레이어를 포함한 스테이지 전체 레이아웃을 스트림에서 읽는다.
     * @param streams 이미 열려있는 스테이지 복합 스트림
     */
    private void readFrom(AssetStreams streams) {
        // Entry layout: 0 raw data, 1 encrypted title, 2 and 3 layers, 4 thumbnail, 5 and 7 maps,
        // 6 text.
        rawData = streams.readBytes(0);

        byte[] titleBytes = streams.readBytes(1);
        // Decrypts in place, then decodes with the platform default charset, whereas loadStageText
        // decodes as UTF-8.
        Crypt.decrypt(titleBytes, titleBytes.length);
        title = new String(titleBytes);

        layerA = streams.loadImage(2);
        layerB = streams.loadImage(3);
    }

    /**
     * 디바이스 특성을 반영해 스테이지 지도 레이어를 선택한다.
     * @param stageId 스테이지 번호
     * @return 지도 레이어 이미지
     */
    public static GameBitmap loadStageMap(int stageId) {
        // Entry 7 serves high-resolution devices and entry 5 all others.
        return GameView.isHighResolution()
                ? openStageMap(stageId, 7)  // 고해상도 디바이스 대상
                : openStageMap(stageId, 5); // 기본 디바이스 대상
    }

    /**
     * 스테이지 썸네일 이미지를 로드한다.
     * @param stageId 스테이지 번호
     * @return 썸네일 이미지
     */
    public static GameBitmap loadStageThumb(int stageId) {
        return openStageMap(stageId, 4);
    }

    /**
     * 스테이지 텍스트(메시지/설명 등)를 로드하고 UTF-8로 변환한다.
     * @param stageId 스테이지 번호
     * @return UTF-8 문자열, 로드 실패 시 빈 문자열
     */
    public static String loadStageText(int stageId) {
        AssetStreams streams = new AssetStreams();
        byte[] metaBytes = null;
        String result = "";

        if (streams.openFile(String.valueOf(stageId))) {
            metaBytes = streams.readBytes(6);
            streams.close();
        } else if (streams.openAsset("txtStage/" + stageId)) {
            metaBytes = streams.readBytes(6);
            streams.close();
        }

        // Text is decrypted in place. If neither source opens, or decoding fails, the result stays
        // "".
        if (metaBytes != null) {
            Crypt.decrypt(metaBytes, metaBytes.length);
            try {
                result = new String(metaBytes, 0, metaBytes.length, "UTF-8");
            } catch (UnsupportedEncodingException ex) {
                ex.printStackTrace();
            }
        }

        return result;
    }

    /**
     * 로드된 스테이지의 복호화된 제목 리턴
     */
    public final String getTitle() {
        return title;
    }

    /**
     * 스테이지를 로드하고 성공 여부를 반환.
     * 텍스트, 배경 레이어 등 스테이지 관련 데이터 로드
     *
     * @param stageId 로드할 스테이지 ID
     * @return true이면 로드 성공, false이면 실패
     */
    public final boolean load(int stageId) {
        AssetStreams streams = new AssetStreams();
        // On failure the method returns false and leaves the earlier fields unchanged.
        if (streams.openFile(String.valueOf(stageId))) {
            // 문자열 형태 키로 스테이지 전체 로드 성공
            readFrom(streams);
            streams.close();
        } else if (streams.openAsset("txtStage/" + stageId)) {
            // 에셋 경로로 폴백 성공
            readFrom(streams);
            streams.close();
        } else {
            return false;
        }
        return true;
    }

    /**
     * 최초 배경 레이어 리턴
     */
    public final GameBitmap getLayerA() {
        return layerA;
    }

    /**
     * 두 번째 배경 레이어 리턴
     */
    public final GameBitmap getLayerB() {
        return layerB;
    }

    /**
     * 스테이지 전용 추가 데이터 원본 바이트 배열 리턴
     */
    public final byte[] getRawData() {
        return rawData;
    }

    /** Road mask of the loaded stage (layer 2): road pixels are 0xFFFF00FF. */
    public final GameBitmap getMask() {
        return layerB;
    }

    /**
     * 로드된 리소스 정리
     */
    public final void release() {
        // Every field is null-checked and nulled, so calling release twice is harmless. The
        // getters return null afterwards.
        if (rawData != null) {
            rawData = null;
        }
        if (title != null) {
            title = null;
        }
        if (layerB != null) {
            layerB.release();
            layerB = null;
        }
        if (layerA != null) {
            layerA.release();
            layerA = null;
        }
    }
}
