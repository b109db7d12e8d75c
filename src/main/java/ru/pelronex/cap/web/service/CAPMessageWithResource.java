/*
 * Holds one CAP message with its info entries, a state pair and vote and reply counters, in a
 * serializable form. It is built in one of two ways. Copying a CAPMessage wraps each Info in an
 * InfoWithResource and seeds the state and counters. fromByteBuffer deserializes bytes through a
 * stream that refuses any class isAllowedClass rejects. Every field is volatile, so one thread's
 * write is seen by later reads in other threads, but read-then-write updates are not atomic.
 */
package ru.pelronex.cap.web.service;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class CAPMessageWithResource implements Serializable {
    /**
     * Must match the value recorded in the serialized bytes, otherwise readObject fails with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 7843727148600092259L;
    private volatile Long id;
    private volatile Long message_id;
    private volatile Long ref_message_id;
    private volatile Long inc_ref_message_id;
    private volatile String sender_id;
    private volatile String message_status;
    private volatile String message_type;
    private volatile String scope;
    private volatile String code;
    private volatile String sentDate;
    /**
     * Never null after the copying constructor; may be null after the no-arg constructor or
     * setInfos(null).
     */
    private volatile List<InfoWithResource> infos;
    /**
     * The copying constructor seeds this to 1 and state1 to 0; only the setters change them
     * afterwards.
     */
    private volatile Integer state;
    private volatile Integer state1;
    private volatile Integer voteCount;
    private volatile Integer replyCount;
    private volatile String source;


    public CAPMessageWithResource() {}

    /**
     * Reads one serialized object from the buffer's backing array, starting at its current
     * position, so the buffer must be array-backed. A read error or a refused class is logged and
     * gives null. A stream whose top object is another type throws ClassCastException instead,
     * since that is not caught.
     */
    public static CAPMessageWithResource fromByteBuffer(ByteBuffer buf, Logger logger) {
        ByteArrayInputStream bis = new ByteArrayInputStream(buf.array(), buf.position(), buf.capacity());
        ObjectInputStream ois;
        try {
            ois = new ObjectInputStream(bis) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    if (!isAllowedClass(desc.getName())) {
                        throw new InvalidClassException(desc.getName(), "Unexpected class in serialized message");
                    }
                    return super.resolveClass(desc);
                }
            };
            return (CAPMessageWithResource) ois.readObject();
        } catch (ClassNotFoundException | IOException e) {
            logger.error(e);
        }
        return null;
    }

    /**
     * Accepts names under java.lang, java.util or this class's own package, subpackages included,
     * since only the prefix is checked. Array names first lose every leading '['. A one-letter
     * remainder is a primitive element type and passes, so "[I" is allowed. An "L...;" remainder
     * is unwrapped, so "[[Ljava.lang.String;" becomes java.lang.String and passes.
     */
    private static boolean isAllowedClass(String name) {
        String n = name;
        if (n.startsWith("[")) {
            while (n.startsWith("[")) {
                n = n.substring(1);
            }
            if (n.length() == 1) {
                return true;
            }
            if (n.startsWith("L") && n.endsWith(";")) {
                n = n.substring(1, n.length() - 1);
            }
        }
        return n.startsWith("java.lang.") || n.startsWith("java.util.")
                || n.startsWith(CAPMessageWithResource.class.getPackage().getName() + ".");
    }

    /**
     * Both id and message_id take the source's message id. Infos are wrapped one by one in their
     * original order. state starts at 1, state1 at 0, and both counters at 0.
     */
    public CAPMessageWithResource(CAPMessage pMessage) {
        message_id = id = pMessage.getMessageId();
        sender_id = pMessage.getSenderId();
        message_status = pMessage.getMessageStatus();
        message_type = pMessage.getMessageType();
        scope = pMessage.getScope();
        // A null info list gives an empty list, not null.
        infos = new ArrayList<>(pMessage.getInfos() != null ? pMessage.getInfos().size() : 0);
        for (int i = 0; pMessage.getInfos() != null && i < pMessage.getInfos().size(); i++) {
            Info info = pMessage.getInfos().get(i);
            infos.add(new InfoWithResource(info));
        }
        code = pMessage.getCode();
        sentDate = pMessage.getSentDate();
        state = 1;
        state1 = 0;
        ref_message_id = pMessage.getRefMessageId();
        inc_ref_message_id = pMessage.getIncidentRefId();
        source = pMessage.getSource();
        voteCount = 0;
        replyCount = 0;
    }

    public Long getIncidentRefId() {
        return inc_ref_message_id;
    }

    public void setIncidentRefId(Long pInc_ref_message_id) {
        this.inc_ref_message_id = pInc_ref_message_id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String pCode) {
        this.code = pCode;
    }

    /**
     * Maps a null reference id to 0, so this getter never returns null even though the field can
     * be null.
     */
    public Long getRefMessageId() {
        return ref_message_id != null ? ref_message_id : 0;
    }

    public void setRefMessageId(Long pRef_message_id) {
        this.ref_message_id = pRef_message_id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long pId) {
        this.id = pId;
    }

    public Long getMessageId() {
        return message_id;
    }

    public void setMessageId(Long pMessage_id) {
        this.message_id = pMessage_id;
    }

    public String getSenderId() {
        return sender_id;
    }

    public void setSenderId(String pSender_id) {
        this.sender_id = pSender_id;
    }

    public String getMessageStatus() {
        return message_status;
    }

    public void setMessageStatus(String pMessage_status) {
        this.message_status = pMessage_status;
    }

    public String getMessageType() {
        return message_type;
    }

    public void setMessageType(String pMessage_type) {
        this.message_type = pMessage_type;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String pScope) {
        this.scope = pScope;
    }

    public List<InfoWithResource> getInfos() {
        return infos;
    }

    public void setInfos(List<InfoWithResource> pInfos) {
        this.infos = pInfos;
    }

    public String getSentDate() {
        return sentDate;
    }

    public void setSentDate(String pSentDate) {
        this.sentDate = pSentDate;
    }

    /**
     * Builds "{name=value,...}" by reflection over every declared field, including the static
     * serialVersionUID. A field whose read throws is left out silently. The final deleteCharAt
     * removes the trailing comma before the closing brace.
     */
    @Override
    public String toString() {
        Field[] fields = getClass().getDeclaredFields();
        StringBuilder sb = new StringBuilder();
        sb.append('{');
        for (Field f : fields) {
            f.setAccessible(true);
            try {
                sb.append(f.getName()).append('=').append(f.get(this)).append(',');
            } catch (Exception ignore) {
            }
        }
        sb.deleteCharAt(sb.length() - 1);
        sb.append('}');
        return sb.toString();
    }

    public Integer getState() {
        return state;
    }

    public Integer getState1() {
        return state1;
    }

    public void setState(Integer pState) {
        this.state = pState;
    }

    public void setState1(Integer pState) {
        this.state1 = pState;
    }

    public Integer getVoteCount() {
        return voteCount;
    }

    public void setVoteCount(Integer pVoteCount) {
        this.voteCount = pVoteCount;
    }

    public Integer getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(Integer pReplyCount) {
        this.replyCount = pReplyCount;
    }

    public String getSource() {
        return source;
    }

}
